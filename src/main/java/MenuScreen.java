/*
 * Builds the menu, options, help, about and high-score screens as ScrollableScreen objects, and
 * switches the display between them and the game through GameMidlet.instance.setDisplayable. Menu
 * picks come back through callBack, matched by which screen sent them, while the name entry form
 * and the exit prompt use command listeners. Display texts are 42 language strings read at
 * construction and indexed by position. The game screen and the score table are public fields that
 * must be set before any menu action uses them. Sound and vibration settings persist as two
 * booleans under the key "Settings".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class MenuScreen implements CommandListener
{

	private Image titleImage; 
	private Image footerImage; 

	private ScrollableScreen mainMenu;
	private ScrollableScreen optionsScreen;
	private ScrollableScreen aboutScreen;	
	private ScrollableScreen helpScreen;
	private ScrollableScreen highScoresScreen;

	private TextField nameField;
	public Form nameForm;

	private Command okCommand;

	private static final int MENU_NEWGAME = 1;
	private static final int MENU_CONTINUE = 2;
	private static final int MENU_HIGHSCORES = 3;
	private static final int MENU_HELP = 4;
	private static final int MENU_OPTIONS = 5;
	private static final int MENU_ABOUT = 6;
	private static final int MENU_EXIT = 7;
	/**
	 * Set by GameScreen.showGameOver when a score qualifies; commandAction records the score only
	 * while it is true.
	 */
	boolean newHighScore = false;

	public String str[];

	public GameScreen gameScreen;
	public HighScores hs;

	public MenuScreen()
	{
		loadResources();
	}

	/**
	 * source is compared by identity with the live screen fields, so only the current main or
	 * options screen triggers actions. Leaving a screen destroys it first.
	 */
	public void callBack(ScrollableScreen source, int action)
	{
		if (source == mainMenu)
		{
			if (action == MENU_NEWGAME)
			{
				source.destroy();
				source = null;
				newGame();
			}
			else if (action == MENU_CONTINUE)
			{								
				// Setting MODE_PLAY before showing the game lets GameScreen.showNotify restart the
				// update timer.
				gameScreen.mode = GameScreen.MODE_PLAY;
				source.destroy();
				source = null;
				GameMidlet.instance.setDisplayable(gameScreen);
			}
			else if (action == MENU_HIGHSCORES)
			{
				source.destroy();
				source = null;
				showHighScores();
			}
			else if (action == MENU_HELP)
			{
				source.destroy();
				source = null;
				showHelp();
			}
			else if (action == MENU_OPTIONS)
			{
				source.destroy();
				source = null;
				showOptions();
			}
			else if (action == MENU_ABOUT)
			{
				source.destroy();
				source = null;
				showAbout();
			}
			else if (action == MENU_EXIT)
			{
				// Settings are saved before the exit prompt, so they persist whether or not the
				// user confirms.
				cleanUp();
				Form f = new Form("Exit?");
				f.append("Are you really sure you want to exit?");
				f.setCommandListener(new ExitListener());
				f.addCommand(new Command("Yes", Command.OK, 1));
				f.addCommand(new Command("No", Command.CANCEL, 2));
				GameMidlet.instance.setDisplayable(f);
			}
		}
		else if (source == optionsScreen)
		{
			switch(action)
			{
				// Items 1 and 2 toggle a flag and relabel the item in place without leaving the
				// screen; any other action, such as item 3, returns to the main menu.
				case 1 :  // Sound
					Effects.sound = !Effects.sound;
					if ( Effects.sound ) source.changeMenuItem ( str[ 25 ], 1 );
					else source.changeMenuItem ( str[ 26 ], 1 );                          
					source.repaint();
				break;
				case 2 :  // Vibes
					Effects.vibra = !Effects.vibra;
					if ( Effects.vibra ) source.changeMenuItem ( str[ 27 ], 2 );
					else source.changeMenuItem ( str[ 28 ], 2 );
					source.repaint();
				break;
				default :
					source.destroy();
					source = null;
					showMenu();
				break;
			}
		}
	}

	public void cleanUp()
	{
		saveSettings();
	}

	class ExitListener implements CommandListener
	{

		public void commandAction(Command command, Displayable displayable)
		{
			// OK quits; any other command goes back to the main menu.
			if (command.getCommandType() == Command.OK)
				GameMidlet.quitApp();
			else GameMidlet.instance.setDisplayable(mainMenu);

		}
	}

	public void commandAction(Command command, Displayable display)
	{

		// The score is recorded only on the first OK while newHighScore is set; the form
		// references are then dropped and the high-score screen is shown.
		if (command == okCommand && display == nameForm)
		{
			if (newHighScore)
			{
				newHighScore = false;
				hs.setHighScore(gameScreen.player.points, nameField
						.getString());
				okCommand = null;
				nameForm = null;
			}

			showHighScores();
		}

	}

	public void continueGame()
	{

		GameMidlet.instance.setDisplayable(gameScreen);
	}

	private void loadResources()
	{

		try
		{
			// Load the title image.
			titleImage = GameMidlet.getImage("uptitle");
			LanguageLoader ll = new LanguageLoader();
			// If the language file cannot be read, str keeps its previous value.
			String[] strs = ll.ReadLangFile(42);
			if (strs != null) str = strs;
		}
		catch (Exception e)
		{
			System.out.println("jbinit: " + e.toString());
			e.printStackTrace();
		}
	}

	void loadSettings() {
		byte[] buffer = SingleItemDB.load("Settings");
		
		// An absent or empty record keeps the current settings; a record too short to read sets
		// both to true.
		if ((buffer == null) || (buffer.length == 0)) {
			return;
		}
		
		ByteArrayInputStream bas = new ByteArrayInputStream(buffer);
		DataInputStream dis = new DataInputStream(bas);

		try {
			Effects.sound = dis.readBoolean();
			Effects.vibra = dis.readBoolean();
			dis.close();
		} catch (Exception e) {
			Effects.sound = true;
			Effects.vibra = true;
		}
	}

	protected void newGame()
	{

		gameScreen.newGame();
		GameMidlet.instance.setDisplayable(gameScreen);
	}

	/**
	 * Written in the same order that loadSettings reads: sound, then vibration.
	 */
	private void saveSettings() {
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);
		
		try {
			dos.writeBoolean(Effects.sound);
			dos.writeBoolean(Effects.vibra);
			dos.close();
		} catch (Exception e) {
			System.err.println("error saving settings " );		
		}
		SingleItemDB.save("Settings", bas.toByteArray());
	}	

	private void showAbout()
	{
				aboutScreen = new ScrollableScreen(mainMenu, str[ 35 ], titleImage, footerImage, 
				0 );	 
				// fall back to defaults for empty language strings
				if ( "".equals( str[ 37 ] ) ) str[ 37 ] = GameMidlet.instance.getAppProperty( "MIDlet-Name" );
				if ( "".equals( str[ 38 ] ) ) str[ 38 ] = "Version:";
				if ( "".equals( str[ 39 ] ) ) str[ 39 ] = "Copyright:";
				aboutScreen.setText( str[ 37 ] + "\n" 
						+ str[ 38 ] + " "
						+ GameMidlet.instance.getAppProperty( "MIDlet-Version" ) + "\n" 
						+ str[ 39 ]
						+ " Sample Studio\n" + str[ 40 ] + "\n" + str[ 41 ] ); 
				GameMidlet.instance.setDisplayable( aboutScreen );
	}

	void showEnterName()
	{
		okCommand = new Command(str[1], Command.OK, 1);

		nameForm = new Form(str[15]);
		// The 10-character limit here matches the length HighScores keeps when parsing names.
		nameField = new TextField(str[4], "", 10,
				TextField.ANY);

		nameForm.append(nameField);
		nameForm.addCommand(okCommand);		
		nameForm.setCommandListener(this);
		GameMidlet.instance.setDisplayable(nameForm);
	}

	private void showHelp()
	{
		helpScreen = new ScrollableScreen(mainMenu, str[5], titleImage, footerImage, 
				0);
		helpScreen.setText( str[ 17 ] + " " + str[ 18 ] + " " + str[ 19 ] + " " + str[ 20 ] + " " + str[ 21 ] );
		GameMidlet.instance.setDisplayable(helpScreen);
	}

	public void showHighScores()
	{
		highScoresScreen = new ScrollableScreen(mainMenu, str[ 3 ], titleImage, footerImage, 
				2);
		String s = "";		
		// Lists each of the ten entries as a name line followed by a score line.
		for ( int i = 0; i < HighScores.NUM_SCORES; i++ )				
		{
			s += hs.getName( i ) + "\n" + hs.getScore ( i ) + "\n";							
		}
		highScoresScreen.setText( s );            
		GameMidlet.instance.setDisplayable(highScoresScreen);
	}

	public void showMenu()
	{
				// Coming from MODE_MENU restores the mode saved in prevmode, so the Continue test
				// below sees the real game mode.
				if (gameScreen.mode == GameScreen.MODE_MENU)
				{
					gameScreen.mode = gameScreen.prevmode;
				}			
		
				// Drops the sub-screens, since a fresh main menu is built on each call.
				helpScreen = null;
				highScoresScreen = null;
				optionsScreen = null;
				aboutScreen = null;
				
				mainMenu = new ScrollableScreen(null, str[ 30 ], titleImage, 
						footerImage, 1);
				
				mainMenu.addMenuItem(str[0],
						MENU_NEWGAME );
		
				// Continue is offered only while the game is in MODE_PLAY, as it is after
				// GameScreen pauses on hide or on the '0' key.
				if (gameScreen.mode == GameScreen.MODE_PLAY)
				{
					mainMenu.addMenuItem(str[ 2 ],
							MENU_CONTINUE);
				}
				mainMenu.addMenuItem(str[ 3 ],
						MENU_HIGHSCORES);
				mainMenu.addMenuItem(str[ 5 ], MENU_HELP);
				
				// Options appear only when the device has sound; showOptions then lists vibration
				// only if it is available.
				if (Effects.hasSound) mainMenu.addMenuItem(str[ 6 ],  MENU_OPTIONS );
				
				mainMenu.addMenuItem(str[ 35 ], MENU_ABOUT );		
				mainMenu.addMenuItem(str[ 7 ], MENU_EXIT);
				
				GameMidlet.instance.setDisplayable(mainMenu);
		
	}

	private void showOptions() {
	 
	  optionsScreen = new ScrollableScreen( mainMenu, str[ 6 ], titleImage, 
	    footerImage, 1 );
	   if ( Effects.hasSound ) {
	    if ( Effects.sound ) optionsScreen.addMenuItem( str[ 25 ], 1 );
	    else optionsScreen.addMenuItem( str[ 26 ], 1 );
	   }
	   if ( Effects.hasVibra ) {
	    if ( Effects.vibra ) optionsScreen.addMenuItem( str[ 27 ], 2 );
	    else optionsScreen.addMenuItem( str[ 28 ], 2 );
	   }
	   // The back item uses the main menu title string and action 3, which the default case in
	   // callBack treats as a return to the menu.
	   optionsScreen.addMenuItem( str[ 30 ], 3 );
	   GameMidlet.instance.setDisplayable( optionsScreen );
	}
}
