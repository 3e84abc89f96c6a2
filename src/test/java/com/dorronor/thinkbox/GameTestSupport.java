/*
 * Starts a HeadlessApplication once per JVM, replacing GL with a Mockito mock whose shaders always
 * compile and link. Graphics are replaced with a fixed 1280x768 screen at 1/30 s per frame, and
 * input with one that remembers the processor a screen installs. Before every test, preferences
 * are cleared and the shared ThinkBoxGame is created again. Tests drive the game only through
 * these helpers: each runs a frame first so layout is current, then feeds touches and keys
 * straight into the stored processor. settle advances half a second after each click. Actors are
 * found by scanning the visible stage tree from the topmost down.
 */
package com.dorronor.thinkbox;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dorronor.thinkbox.stubs.InterstitialAdStandIn;
import com.dorronor.thinkbox.stubs.PlayGamesStandIn;

import org.mockito.invocation.InvocationOnMock;
import org.junit.Before;
import org.mockito.stubbing.Answer;

import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Runs ThinkBoxGame headless on the test thread, with a mocked GL, a 1280x768 screen and an input
 * that keeps the processor the screens set, so tests can press keys and click actors.
 */
public abstract class GameTestSupport {
    /**
     * Static so a single game instance serves every test class in the JVM; startGame only resets
     * its state.
     */
    protected static ThinkBoxGame sGame;
    /**
     * Filled only by the overridden setInputProcessor below; the backend never delivers events to
     * it.
     */
    private static InputProcessor sProcessor;

    @Before
    public void startGame() {
        if (sGame == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // A negative rate stops the headless backend from rendering on its own, so the game
            // advances only when frame calls render.
            config.updatesPerSecond = -1;
            // The backend's listener is empty; the game is created and rendered by hand through
            // sGame.
            new HeadlessApplication(new ApplicationAdapter() {}, config);
            GL20 gl = mock(GL20.class);
            // Mocked methods return 0 by default, so shader and program ids are forced to 1.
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
            // These are assigned after the application is built, so they replace whatever the
            // backend installed.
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

                // A fixed frame time makes animations deterministic: each frame advances 1/30 s.
                @Override
                public float getDeltaTime() { return 1 / 30f; }
            };
            Gdx.input = new MockInput() {
                @Override
                public void setInputProcessor(InputProcessor processor) { sProcessor = processor; }

                @Override
                public InputProcessor getInputProcessor() { return sProcessor; }
            };
            // The controllers must be set before the game is constructed, as in the launchers.
            ThinkBoxGame.AdController = new InterstitialAdStandIn();
            ThinkBoxGame.PlayServicesController = new PlayGamesStandIn();
            sGame = new ThinkBoxGame();
        }
        // Clearing and flushing before create means create finds no saved ratings, unlocks or
        // skips.
        Gdx.app.getPreferences(ThinkBoxGame.PREFERENCE_FILE).clear();
        Gdx.app.getPreferences(ThinkBoxGame.PREFERENCE_FILE).flush();
        sGame.create();
    }

    /** Runs the posted runnables, as a backend's loop does, then renders one frame (1/30 s). */
    protected static void frame() {
        ((HeadlessApplication) Gdx.app).executeRunnables();
        sGame.render();
    }

    protected static InputProcessor input() {
        return sProcessor;
    }

    /** The current screen's stage: the first processor the screen handed to the input. */
    protected static Stage stage() {
        if (sProcessor instanceof InputMultiplexer) {
            // Screens that add more processors put the stage first, so first() is the stage.
            return (Stage) ((InputMultiplexer) sProcessor).getProcessors().first();
        }
        return (Stage) sProcessor;
    }

    protected static void key(int keycode) {
        // Sends a full press, down then up, to the current processor.
        sProcessor.keyDown(keycode);
        sProcessor.keyUp(keycode);
    }

    /** Presses the arrow key for each move, written u, d, l or r as in a solution. */
    protected static void moves(String moves) {
        for (char move : moves.toCharArray()) {
            // Any letter other than u, d or l becomes RIGHT.
            key(move == 'u' ? Keys.UP : move == 'd' ? Keys.DOWN : move == 'l' ? Keys.LEFT : Keys.RIGHT);
        }
    }

    /** Screen coordinates of a point given in the actor's own coordinates. */
    protected static Vector2 toScreen(Actor actor, float x, float y) {
        // Converts from actor to stage coordinates, then to screen coordinates, where y runs
        // downward, as touch events expect.
        return stage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
    }

    /** Touches the actor's centre and lets go, as a tap on the screen would. */
    protected static void click(Actor actor) {
        frame();
        Vector2 point = toScreen(actor, actor.getWidth() / 2, actor.getHeight() / 2);
        sProcessor.touchDown((int) point.x, (int) point.y, 0, 0);
        sProcessor.touchUp((int) point.x, (int) point.y, 0, 0);
        // Settling afterwards lets any dialog the tap opened or closed finish fading.
        settle();
    }

    /**
     * Halves the window's width, so the game shows at half size centred in the window's height,
     * and taps there the point given in the actor's own coordinates.
     */
    protected static void tapInHalfWidthWindow(Actor actor, float x, float y) {
        frame();
        Vector2 point = toScreen(actor, x, y);
        // The point is measured before the resize. At 640 by 768, the 1280 by 768 game shows at
        // 640 by 384, with 192-pixel bars above and below. A full-size point (640, 384) is tapped
        // at (320, 384).
        sGame.resize(ThinkBoxGame.VIRTUAL_WIDTH / 2, ThinkBoxGame.VIRTUAL_HEIGHT);
        int screenX = (int) point.x / 2, screenY = ThinkBoxGame.VIRTUAL_HEIGHT / 4 + (int) point.y / 2;
        sProcessor.touchDown(screenX, screenY, 0, 0);
        sProcessor.touchUp(screenX, screenY, 0, 0);
        settle();
    }

    /** Renders half a second, so dialogs finish fading in or out. */
    protected static void settle() {
        // 15 frames at 1/30 s each make half a second.
        for (int i = 0; i < 15; i++) {
            frame();
        }
    }

    /** Clicks the visible text button that reads text, such as a dialog's. */
    protected static void clickButton(String text) {
        click(findButton(text));
    }

    /** Clicks the visible image or button drawn from the atlas region. */
    protected static void clickImage(String region) {
        click(findImage(region));
    }

    protected static TextButton findButton(String text) {
        for (Actor actor : actors()) {
            // Matches the whole text exactly and returns the topmost match, or null when none is
            // visible.
            if (actor instanceof TextButton && text.equals(((TextButton) actor).getText().toString())) return (TextButton) actor;
        }
        return null;
    }

    protected static Actor findImage(String region) {
        for (Actor actor : actors()) {
            // ImageButton is tested before Button because it is a subclass of Button; for it, the
            // image drawable is used rather than the background.
            Drawable drawable = actor instanceof Image ? ((Image) actor).getDrawable()
                    : actor instanceof ImageButton ? ((ImageButton) actor).getStyle().imageUp
                    : actor instanceof Button ? ((Button) actor).getStyle().up : null;
            if (drawable instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) drawable).getRegion() == ThinkBoxGame.TextureAtlas.findRegion(region)) return actor;
        }
        return null;
    }

    /** The text of the first visible label that starts with prefix, or null. */
    protected static String labelText(String prefix) {
        for (Actor actor : actors()) {
            if (actor instanceof Label && ((Label) actor).getText().toString().startsWith(prefix)) return ((Label) actor).getText().toString();
        }
        return null;
    }

    protected static <T extends Actor> T findType(Class<T> type) {
        for (Actor actor : actors()) {
            if (type.isInstance(actor)) return type.cast(actor);
        }
        return null;
    }

    /** Every visible actor of the current stage, topmost first. */
    protected static ArrayList<Actor> actors() {
        // A frame first runs posted runnables and renders, so newly added actors are included.
        frame();
        ArrayList<Actor> actors = new ArrayList<Actor>();
        collect(stage().getRoot(), actors);
        return actors;
    }

    /** Adds the group's visible descendants, topmost first. */
    protected static void collect(Group group, ArrayList<Actor> actors) {
        // Later children draw on top, so the loop walks backwards. A hidden group is skipped
        // together with all of its children.
        for (int i = group.getChildren().size - 1; i >= 0; i--) {
            Actor actor = group.getChildren().get(i);
            if (!actor.isVisible()) continue;
            actors.add(actor);
            if (actor instanceof Group) collect((Group) actor, actors);
        }
    }
}
