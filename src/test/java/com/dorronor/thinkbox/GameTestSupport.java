package com.dorronor.thinkbox;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dorronor.thinkbox.stubs.InterstitialAdStandIn;
import com.dorronor.thinkbox.stubs.PlayGamesStandIn;

import org.mockito.invocation.InvocationOnMock;
import org.junit.Before;
import org.mockito.stubbing.Answer;

import java.nio.IntBuffer;

/**
 * Runs ThinkBoxGame headless on the test thread, with a mocked GL, a 1280x768 screen and an input
 * that keeps the processor the screens set, so tests can press keys and click actors.
 */
public abstract class GameTestSupport {
    protected static ThinkBoxGame sGame;
    private static InputProcessor sProcessor;

    @Before
    public void startGame() {
        if (sGame == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = -1;
            new HeadlessApplication(new ApplicationAdapter() {}, config);
            GL20 gl = mock(GL20.class);
            when(gl.glCreateShader(anyInt())).thenReturn(1);
            when(gl.glCreateProgram()).thenReturn(1);
            Answer<Void> ok = new Answer<Void>() {
                @Override
                public Void answer(InvocationOnMock invocation) {
                    ((IntBuffer) invocation.getArgument(2)).put(0, 1);
                    return null;
                }
            };
            doAnswer(ok).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
            doAnswer(ok).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
            Gdx.gl = gl;
            Gdx.gl20 = gl;
            Gdx.graphics = new MockGraphics() {
                @Override
                public int getWidth() { return ThinkBoxGame.VIRTUAL_WIDTH; }

                @Override
                public int getHeight() { return ThinkBoxGame.VIRTUAL_HEIGHT; }

                @Override
                public int getBackBufferWidth() { return ThinkBoxGame.VIRTUAL_WIDTH; }

                @Override
                public int getBackBufferHeight() { return ThinkBoxGame.VIRTUAL_HEIGHT; }

                @Override
                public float getDeltaTime() { return 1 / 30f; }
            };
            Gdx.input = new MockInput() {
                @Override
                public void setInputProcessor(InputProcessor processor) { sProcessor = processor; }

                @Override
                public InputProcessor getInputProcessor() { return sProcessor; }
            };
            ThinkBoxGame.AdController = new InterstitialAdStandIn();
            ThinkBoxGame.PlayServicesController = new PlayGamesStandIn();
            sGame = new ThinkBoxGame();
        }
        Gdx.app.getPreferences(ThinkBoxGame.PREFERENCE_FILE).clear();
        Gdx.app.getPreferences(ThinkBoxGame.PREFERENCE_FILE).flush();
        sGame.create();
    }

    /** Renders one frame of the current screen (1/30 s). */
    protected static void frame() {
        sGame.render();
    }

    protected static InputProcessor input() {
        return sProcessor;
    }

    /** The current screen's stage: the first processor the screen handed to the input. */
    protected static Stage stage() {
        if (sProcessor instanceof InputMultiplexer) {
            return (Stage) ((InputMultiplexer) sProcessor).getProcessors().first();
        }
        return (Stage) sProcessor;
    }

    protected static void key(int keycode) {
        sProcessor.keyDown(keycode);
        sProcessor.keyUp(keycode);
    }

    /** Touches the actor's centre and lets go, as a tap on the screen would. */
    protected static void click(Actor actor) {
        frame();
        Vector2 point = stage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        sProcessor.touchDown((int) point.x, (int) point.y, 0, 0);
        sProcessor.touchUp((int) point.x, (int) point.y, 0, 0);
    }

    /** Clicks the visible text button that reads text, such as a dialog's. */
    protected static void clickButton(String text) {
        frame();
        click(find(stage().getRoot(), text, null));
    }

    /** Clicks the visible image or image button drawn from the atlas region. */
    protected static void clickImage(String region) {
        frame();
        click(find(stage().getRoot(), null, region));
    }

    protected static Actor findButton(String text) {
        return find(stage().getRoot(), text, null);
    }

    protected static Actor findImage(String region) {
        return find(stage().getRoot(), null, region);
    }

    private static Actor find(Group group, String text, String region) {
        for (int i = group.getChildren().size - 1; i >= 0; i--) {
            Actor actor = group.getChildren().get(i);
            if (!actor.isVisible()) continue;
            if (text != null && actor instanceof TextButton && text.equals(((TextButton) actor).getText().toString())) return actor;
            Drawable drawable = actor instanceof Image ? ((Image) actor).getDrawable()
                    : actor instanceof ImageButton ? ((ImageButton) actor).getStyle().imageUp
                    : actor instanceof Button ? ((Button) actor).getStyle().up : null;
            if (region != null && drawable instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) drawable).getRegion() == ThinkBoxGame.TextureAtlas.findRegion(region)) return actor;
            if (actor instanceof Group) {
                Actor found = find((Group) actor, text, region);
                if (found != null) return found;
            }
        }
        return null;
    }
}
