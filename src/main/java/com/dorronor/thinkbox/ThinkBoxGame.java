/*
 * Runs the libGDX game lifecycle. On create it loads the shared texture atlas and UI skin into
 * static fields, then opens level-select set 0. Each screen switcher disposes the current screen
 * before installing a new one, so only one screen holds resources at a time. Dispose frees the
 * atlas, the skin and the active screen.
 */
package com.dorronor.thinkbox;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.dorronor.thinkbox.Interfaces.BaseInterstitialAd;
import com.dorronor.thinkbox.Interfaces.PlayServices;
import com.dorronor.thinkbox.Screens.CustomPuzzlesScreen;
import com.dorronor.thinkbox.Screens.EditorScreen;
import com.dorronor.thinkbox.Screens.LevelScreen;
import com.dorronor.thinkbox.Screens.LevelSelectScreen;

public class ThinkBoxGame extends Game {

	public static TextureAtlas TextureAtlas;
	public static Skin UISkin;
	public static BaseInterstitialAd AdController;
	public static PlayServices PlayServicesController;
	public static String URL_COMPLETE = "http://puzzle-server.example/game/completedPuzzle";
	public static String URL_SUBMIT = "http://puzzle-server.example/game/submitPuzzle";
	public static String URL_PUZZLES = "http://puzzle-server.example/game/getPuzzles";
	public static String URL_GET_PUZZLE = "http://puzzle-server.example/game/getPuzzle";
	/**
	 * The virtual resolution is 1280 by 768, a 5:3 aspect ratio.
	 */
	public static int VIRTUAL_WIDTH = 1280;
	public static int VIRTUAL_HEIGHT = 768;
	public static String PREFERENCE_FILE = "gamePrefs";
	
	@Override
	public void create() {
		// The atlas and skin must load before any screen is built, because setLevelSelectScreen
		// constructs a screen right afterwards.
		TextureAtlas = new TextureAtlas(Gdx.files.internal("textures/ThinkBox.pack"));
		UISkin = new Skin(Gdx.files.internal("skin/uiskin.json"));
		setLevelSelectScreen(0);
	}

	@Override
	public void dispose(){
		TextureAtlas.dispose();
		UISkin.dispose();
		// After create has run, screen is not null here, because create always installs one.
		screen.dispose();
	}
	
	public void setLevelScreen(int set, int level) {
		// The old screen is disposed first because Game.setScreen only hides the previous screen
		// and does not dispose it.
		if(screen != null) screen.dispose();
		setScreen(new LevelScreen(this, set, level));
	}

	public void setLevelScreen(String level){
		if(screen != null) screen.dispose();
		setScreen(new LevelScreen(this, level));
	}
	
	public void setLevelSelectScreen(int set){
		if(screen != null) screen.dispose();
		setScreen(new LevelSelectScreen(this, set));
	}

	public void setCustomPuzzlesScreen(){
		if(screen != null) screen.dispose();
		setScreen(new CustomPuzzlesScreen(this));
	}

	public void setLevelEditorScreen(boolean restore){
		if(screen != null) screen.dispose();
		setScreen(new EditorScreen(this, restore));
	}

	public void setLevelEditorScreen(String solution){
		if(screen != null) screen.dispose();
		setScreen(new EditorScreen(this, solution));
	}
}
