/*
 * Caches game assets in one static instance. The constructor sizes arrays and hash tables from
 * name lists in a GameData, and static load and unload methods fill or null single slots, or every
 * slot of a kind when given -100. A resource id holds its kind in the thousands and its slot below
 * 1000; loadEntry and unloadEntry dispatch on that, and loadGroup walks one row of the data
 * source's spawn table. Loaders depend on each other: scenes, sprites and tile maps fetch already
 * loaded images by name, tile maps link already loaded sprites, and fonts read the IMG_TEXT table.
 * loadStage swaps composed images into loaded tile maps.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class GameResources {

	/**
	 * Set only by init; every static method reads through it, so init must run first.
	 */
	public static GameResources instance;

	/**
	 * Each asset array shares its indexes with the name list it was sized from. For example,
	 * sprites[i] holds the asset named spriteNames[i].
	 */
	public GameData dataSource;
	public FrameTable[] scenes;
	public Image[] images;
	public SpriteFrames[] sprites;
	public SpriteData[] tileMaps;
	public AnimationData[] collisionMaps;
	public BitmapFont[] fonts;
	public SoundPlayer[] sounds;
	/**
	 * Maps each config name to the String[][] returned by ParseUtils.readTable; getTextTable casts
	 * back to that type.
	 */
	public Hashtable configTable;
	/**
	 * Maps each setting name to the int[][] built by ParseUtils.parseIntMatrix.
	 */
	public Hashtable settingTable;
	public String[] sceneNames;
	public String[] spriteNames;
	public String[] tileMapNames;
	public String[] imageNames;
	/**
	 * Each row gives the font file name in column 0 and, in column 1, a row number in the IMG_TEXT
	 * table.
	 */
	public String[][] fontSpecs;
	public String[] soundNames;
	public String[] configNames;
	public String[] settingNames;

	/**
	 * This table and the next six each have ten rows, indexed in parallel by the entry numbers 0
	 * to 9 that stageGroups lists.
	 */
	public static String[] pageCodes = { "p05", "p02", "p01", "p06", "p05", "p02", "p04", "p04", "p06", "p03" };
	public static String[] headCodes = { "h05", "h02", "h01", "h06", "h05", "h02", "h04", "h04", "h06", "h03" };

	/**
	 * partNames[i][k] names the composed image for the sprite spriteNames[partIndices[i][k]], so
	 * the two rows match length for length. For example, row 7 pairs "tchag" with sprite 6 and
	 * "tchagwb" with sprite 12.
	 */
	public static String[][] partNames = { { "tchag", "tchagwl_05", "tchagwlh_05", "tchagwr_09", "tchagwrh_09" },
			{ "tchag", "tchagwl_05", "tchagwlh_05", "tchagwr_01", "tchagwrh_01" }, { "tchag", "tchagwrh_05", "tchagwl_06", "tchagwlh_06", "tchagwr_06", "tchagwlh_05" }, { "tchag", "tchagwl_05", "tchagwlh_05", "tchagwr_02", "tchagwrh_02" },
			{ "tchag", "tchagwl_05", "tchagwlh_05", "tchagwr_10", "tchagwr_09", "tchagwr_03", "tchagwrh_10", "tchagwrh_09" }, { "tchag", "tchagwl_05", "tchagwlh_05", "tchagwr_04", "tchagwrh_04" },
			{ "tchag", "tchagwl_05", "tchagwlh_05", "tchagwr_03", "tchagwrh_03" }, { "tchag", "tchagwb" }, { "tchag", "tchagwrh_05", "tchagwl_07", "tchagwlh_07", "tchagwr_07", "tchag_07" },
			{ "tchag", "tchagwl_01", "tchagwlh_01", "tchagwr_01", "tchagwrh_01" } };
	public static String[] textureKeys = { "t_029", "t_018", "t_019", "t_002", "t_026", "t_028", "t_027", "t_016", "t_030", "t_017" };
	/**
	 * loadStage overwrites images[imageSlots[i]] for each entry i it handles.
	 */
	public static int[] imageSlots = { 82, 77, 78, 74, 79, 81, 80, 75, 83, 76 };
	public static int[][] partIndices = { { 6, 7, 8, 23, 32 }, { 6, 7, 8, 21, 28 }, { 6, 9, 16, 19, 26, 8 }, { 6, 7, 8, 22, 29 }, { 6, 7, 8, 24, 23, 25, 33, 32 },
			{ 6, 7, 8, 13, 31 }, { 6, 7, 8, 25, 30 }, { 6, 12 }, { 6, 9, 17, 20, 27, 36 }, { 6, 15, 18, 21, 28 } };
	/**
	 * Each row lists the tile map indexes, read through getTileMap, whose frame lists loadStage
	 * patches for that entry.
	 */
	public static int[][] sceneSlots = { { 43, 44, 45, 46, 47 }, { 13, 14, 15, 16 }, { 30, 31, 32, 33 }, { 3, 4, 5, 6, 7, 8 }, { 48, 49, 50, 51, 52, 53 }, { 24, 25, 26, 27, 28, 29 },
			{ 17, 18, 19, 20, 21, 22 }, { 39, 40, 41, 42, 23 }, { 34, 35, 36, 37, 38 }, { 9, 10, 11, 12 } };
	/**
	 * Row stg - 1 lists the entries for stage stg. For example, stage 1 handles entries 0, 5 and
	 * 8.
	 */
	public static int[][] stageGroups = { { 0, 5, 8 }, { 1, 5, 6, 9 }, { 2, 4, 6, 8 }, { 2, 3, 7, 9 }, { 8, 9 } };

	public GameResources(GameData gameData) {
		this.dataSource = gameData;
		// A missing name list becomes an empty array, so the matching asset array has length 0 and
		// a -100 load or unload of that kind does nothing.
		this.sceneNames = this.dataSource.getMapNames();
		if (this.sceneNames == null) {
			this.sceneNames = new String[0];
		}

		this.spriteNames = this.dataSource.getIchNames();
		if (this.spriteNames == null) {
			this.spriteNames = new String[0];
		}

		this.tileMapNames = this.dataSource.getAchNames();
		if (this.tileMapNames == null) {
			this.tileMapNames = new String[0];
		}

		this.imageNames = this.dataSource.getTchNames();
		if (this.imageNames == null) {
			this.imageNames = new String[0];
		}

		this.fontSpecs = this.dataSource.getWorldDefs();
		if (this.fontSpecs == null) {
			this.fontSpecs = new String[0][0];
		}

		this.soundNames = this.dataSource.getScreenNames();
		if (this.soundNames == null) {
			this.soundNames = new String[0];
		}

		this.configNames = this.dataSource.getTextKeys();
		if (this.configNames == null) {
			this.configNames = new String[0];
		}

		this.settingNames = this.dataSource.getRoleKeys();
		if (this.settingNames == null) {
			this.settingNames = new String[0];
		}

		// Every slot starts null, and loadEntry treats null as not yet loaded.
		this.scenes = new FrameTable[this.sceneNames.length];
		this.images = new Image[this.imageNames.length];
		this.sprites = new SpriteFrames[this.spriteNames.length];
		this.tileMaps = new SpriteData[this.tileMapNames.length];
		// collisionMaps shares the tile map indexing, so it is sized from the same name list.
		this.collisionMaps = new AnimationData[this.tileMapNames.length];
		this.fonts = new BitmapFont[this.fontSpecs.length];
		this.sounds = new SoundPlayer[this.soundNames.length];
		this.configTable = new Hashtable(this.configNames.length);
		this.settingTable = new Hashtable(this.settingNames.length);
	}

	// An index of -100 loads every entry of the kind.
	public static void loadSound(int index, LoadingBar loadingBar) {
		// A single load ticks the bar once, so a -100 load ticks once per slot. If open throws
		// anything, the error is dropped, the slot keeps its previous value (null on a first load)
		// and the bar still ticks.
		if (index == -100) {
			for (int i = 0; i < instance.sounds.length; ++i) {
				loadSound(i, loadingBar);
			}

		} else {
			String name = instance.soundNames[index];

			try {

				SoundPlayer player = SoundPlayer.open(name);
				instance.sounds[index] = player;
			} catch (Throwable e) {
			}

			if (loadingBar != null) {
				loadingBar.onTick(null);
			}

		}
	}

	public static void unloadSound(int index) {
		if (index == -100) {
			for (int i = 0; i < instance.sounds.length; ++i) {
				unloadSound(i);
			}

		} else {
			// Only the reference is dropped; nothing else is done to the player.
			instance.sounds[index] = null;
		}
	}

	public static void loadScene(int index, LoadingBar loadingBar) throws Exception {
		// Loads the frame table, then each layer it names. A type 1 layer gets a TileSheet and a
		// type 2 layer gets a ComponentData wrapping SpriteFrames; layers of any other type are
		// used as loaded. Images are looked up by name and must already be loaded. A name missing
		// from imageNames gives index -1, and getImage then throws ArrayIndexOutOfBoundsException.
		if (index == -100) {
			for (int i = 0; i < instance.scenes.length; ++i) {
				loadScene(i, loadingBar);
			}

		} else {
			instance.scenes[index] = FrameTable.load(instance.sceneNames[index], null);
			String[] layerNames = instance.scenes[index].getNames();
			TileLayer[] layers = new TileLayer[layerNames.length];
			for (int i = 0; i < layerNames.length; i++) {
				layers[i] = TileLayer.load(layerNames[i], null);
				TileLayer layer = layers[i];
				if (1 == layer.getType()) {
					TileSheet sheet = TileSheet.load(layer.getLabelIfType1(), null);
					sheet.setImage(getImage(indexOfImage(sheet.getName())));
					layer.setTileSource(sheet);
				} else if (2 == layer.getType()) {
					ComponentData component = ComponentData.load(layer.getLabelIfType2(), null);
					SpriteFrames frames = SpriteFrames.load(component.getLabel(), null);
					frames.setImage(getImage(indexOfImage(frames.getName())));
					component.setDelegate(frames);
					layer.setLayout(component);
				}
			}
			// The loaded layers are handed back to the frame table together with its own width and
			// height lists.
			instance.scenes[index].drawAll(layers, instance.scenes[index].getWidths(), instance.scenes[index].getHeights());
			if (loadingBar != null) {
				loadingBar.onTick(null);
			}

		}
	}

	public static void unloadScene(int index) {
		if (index == -100) {
			for (int i = 0; i < instance.scenes.length; ++i) {
				unloadScene(i);
			}

		} else {
			instance.scenes[index] = null;
		}
	}

	public static void loadImage(int index, LoadingBar loadingBar) throws Exception {
		if (index == -100) {
			for (int i = 0; i < instance.images.length; ++i) {
				loadImage(i, loadingBar);
			}

		} else {
			try {
				// On an IOException the image name is shown through GameEngine.showMessage, and
				// the slot keeps its old value.
				instance.images[index] = RecordStorage.loadImage(instance.imageNames[index]);
			} catch (IOException e) {
				GameEngine.showMessage(instance.imageNames[index]);
			}

			// The collection and the 100 ms pause run after every image, so a -100 load of n
			// images waits at least n * 100 ms.
			System.gc();
			GameEngine.sleep(100L);
			if (loadingBar != null) {
				loadingBar.onTick(null);
			}

		}
	}

	public static void unloadImage(int index) {
		if (index == -100) {
			for (int i = 0; i < instance.images.length; ++i) {
				unloadImage(i);
			}

		} else {
			instance.images[index] = null;
		}
	}

	public static void loadSprite(int index, LoadingBar loadingBar) throws Exception {
		if (index == -100) {
			for (int i = 0; i < instance.sprites.length; ++i) {
				loadSprite(i, loadingBar);
			}

		} else {
			// The sprite's image is found by its name, so that image must be loaded before this
			// call.
			instance.sprites[index] = SpriteFrames.load(instance.spriteNames[index], null);
			instance.sprites[index].setImage(getImage(indexOfImage(instance.sprites[index].getName())));
			if (loadingBar != null) {
				loadingBar.onTick(null);
			}

		}
	}

	public static void unloadSprite(int index) {
		if (index == -100) {
			for (int i = 0; i < instance.sprites.length; ++i) {
				unloadSprite(i);
			}

		} else {
			instance.sprites[index] = null;
		}
	}

	public static void loadTileMap(int index, LoadingBar loadingBar) throws Exception {
		if (index == -100) {
			for (int i = 0; i < instance.tileMaps.length; ++i) {
				loadTileMap(i, loadingBar);
			}

		} else {
			instance.tileMaps[index] = SpriteData.load(instance.tileMapNames[index], null);
			String[] names = instance.tileMaps[index].getNames();
			SpriteFrames[] frames = new SpriteFrames[names.length];

			int i;
			int j;
			// Each frame name is matched against spriteNames and linked to the cached sprite at
			// that index. A name with no match, or a sprite not yet loaded, leaves a null entry.
			for (i = 0; i < names.length; ++i) {
				for (j = 0; j < instance.spriteNames.length; ++j) {
					if (names[i].equals(instance.spriteNames[j])) {
						frames[i] = instance.sprites[j];
						break;
					}
				}
			}

			instance.tileMaps[index].setImages(frames);

			// The collision file is optional; if it fails to load the slot stays null and loading
			// goes on.
			try {
				// The collision file name is the tile map name with ".col" appended.
				instance.collisionMaps[index] = AnimationData.load(instance.tileMapNames[index] + ".col", null);
			} catch (Exception e) {
				instance.collisionMaps[index] = null;
			}

			if (loadingBar != null) {
				loadingBar.onTick(null);
			}

		}
	}

	public static void unloadTileMap(int index) {
		if (index == -100) {
			for (int i = 0; i < instance.tileMaps.length; ++i) {
				unloadTileMap(i);
			}

		} else {
			instance.tileMaps[index] = null;
			// A tile map and its collision map share a slot index, so they are cleared together.
			instance.collisionMaps[index] = null;
		}
	}

	public static void loadFont(int index, LoadingBar loadingBar) throws Exception {
		if (index == -100) {
			for (int i = 0; i < instance.fonts.length; ++i) {
				loadFont(i, loadingBar);
			}

		} else {
			// If IMG_TEXT is not loaded, textTable is null and the lookup below throws a
			// NullPointerException.
			String[][] textTable = getTextTable("IMG_TEXT");
			// Column 1 of the spec picks the IMG_TEXT row, so the IMG_TEXT config must be loaded
			// before any font.
			int row = ParseUtils.parseIntPart(instance.fontSpecs[index][1]);
			String chars = textTable[row][0];
			// The row's first cell is split into one-character glyph strings. For example, "AB1"
			// gives {"A", "B", "1"}.
			String[] glyphs = new String[chars.length()];

			for (int i = 0; i < glyphs.length; ++i) {
				glyphs[i] = chars.substring(i, i + 1);
			}

			// Cells 1 and 2 of the row are fixed-point text, parsed and rounded to int to give the
			// character width and height.
			int charWidth = FixedMath.roundFixed(FixedMath.parseFixed(textTable[row][1]));
			int charHeight = FixedMath.roundFixed(FixedMath.parseFixed(textTable[row][2]));
			instance.fonts[index] = BitmapFont.load(instance.fontSpecs[index][0], charWidth, charHeight, glyphs, null);
			if (loadingBar != null) {
				loadingBar.onTick(null);
			}

		}
	}

	public static void unloadFont(int index) {
		if (index == -100) {
			for (int i = 0; i < instance.fonts.length; ++i) {
				unloadFont(i);
			}

		} else {
			instance.fonts[index] = null;
		}
	}

	public static void loadConfig(int index, LoadingBar loadingBar) throws Exception {
		if (index == -100) {
			for (int i = 0; i < instance.configNames.length; ++i) {
				loadConfig(i, loadingBar);
			}

		} else {
			// Loading again puts the freshly read table under the same key, replacing the old one.
			instance.configTable.put(instance.configNames[index], ParseUtils.readTable(instance.configNames[index], null));
			if (loadingBar != null) {
				loadingBar.onTick(null);
			}

		}
	}

	public static void unloadConfig(int index) {
		if (index == -100) {
			for (int i = 0; i < instance.configNames.length; ++i) {
				unloadConfig(i);
			}

		} else {
			instance.configTable.remove(instance.configNames[index]);
		}
	}

	public static void loadSetting(int index, LoadingBar loadingBar) throws Exception {
		if (index == -100) {
			for (int i = 0; i < instance.settingNames.length; ++i) {
				loadSetting(i, loadingBar);
			}

		} else {
			instance.settingTable.put(instance.settingNames[index], ParseUtils.parseIntMatrix(ParseUtils.readTable(instance.settingNames[index], null)));
			if (loadingBar != null) {
				loadingBar.onTick(null);
			}

		}
	}

	public static void unloadSetting(int index) {
		if (index == -100) {
			for (int i = 0; i < instance.settingNames.length; ++i) {
				unloadSetting(i);
			}

		} else {
			instance.settingTable.remove(instance.settingNames[index]);
		}
	}

	// Resource ids keep the kind in the thousands and the slot below 1000.
	private static int getGroup(int id) {
		// Integer division drops the slot. For example, 3012 / 1000 * 1000 = 3000, and
		// getIndex(3012) = 12. The bulk marker -100 gives group 0.
		return id / 1000 * 1000;
	}

	private static int getIndex(int id) {
		return id % 1000;
	}

	private static int indexOfImage(String name) {
		for (int i = 0; i < instance.imageNames.length; ++i) {
			if (name.equals(instance.imageNames[i])) {
				return i;
			}
		}

		// The caller receives -1 when no image has this name.
		return -1;
	}

	public static void init(GameData gameData) {
		// Replaces any earlier instance, so every cached asset of the old one is no longer
		// reachable from here.
		instance = new GameResources(gameData);
	}

	public static boolean hasGroup(int id) {
		// Ids below 1000, including -100, give group 0 and return false.
		return getGroup(id) != 0;
	}

	public static void loadGroup(int groupIndex, LoadingBar loadingBar) throws Exception {
		// Every id in row groupIndex goes through loadEntry, so already loaded entries are
		// skipped. A collection and a 150 ms pause follow the whole group.
		int[][] table = instance.dataSource.getSpawnTable();

		for (int i = 0; i < table[groupIndex].length; i++) {
			loadEntry(table[groupIndex][i], loadingBar);
		}
		System.gc();
		GameEngine.sleep(150L);
	}

	public static void unloadGroup(int groupIndex) {
		int[][] table = instance.dataSource.getSpawnTable();

		for (int i = 0; i < table[groupIndex].length; i++) {
			unloadEntry(table[groupIndex][i]);
		}

	}

	public static void unloadEntry(int id) {
		int group = getGroup(id);
		int index = getIndex(id);
		// Groups not listed, such as 0 or 7000, match no case and are ignored.
		switch (group) {
		case 1000:
			unloadScene(index);
			break;
		case 2000:
			unloadSprite(index);
			break;
		case 3000:
			unloadTileMap(index);
			break;
		case 4000:
			unloadSound(index);
			break;
		case 5000:
			unloadConfig(index);
			break;
		case 6000:
			unloadSetting(index);
			break;
		case 8000:
			unloadFont(index);
			break;
		case 9000:
			unloadImage(index);
			break;
		}
	}

	public static void loadEntry(int id, LoadingBar loadingBar) throws Exception {
		int group = getGroup(id);
		int index = getIndex(id);
		// Each kind is loaded only when its slot or key is empty. An entry that is already
		// present, or repeated within a group, is skipped without a loading-bar tick.
		switch (group) {
		case 1000:
			if (instance.scenes[index] == null) {
				loadScene(index, loadingBar);
			}
			break;
		case 2000:
			if (instance.sprites[index] == null) {
				loadSprite(index, loadingBar);
			}
			break;
		case 3000:
			if (instance.tileMaps[index] == null) {
				loadTileMap(index, loadingBar);
			}
			break;
		case 4000:
			if (instance.sounds[index] == null) {
				loadSound(index, loadingBar);
			}
			break;
		case 5000:
			if (instance.configTable.get(instance.configNames[index]) == null) {
				loadConfig(index, loadingBar);
			}
			break;
		case 6000:
			if (instance.settingTable.get(instance.settingNames[index]) == null) {
				loadSetting(index, loadingBar);
			}
			break;
		case 8000:
			if (instance.fonts[index] == null) {
				loadFont(index, loadingBar);
			}
			break;
		case 9000:
			if (instance.images[index] == null) {
				loadImage(index, loadingBar);
			}
			break;
		}
	}

	public static int getCount(int index) {
		// With -100, sums the lengths of nine data-source lists, including getEmptyNames, which
		// has no asset array here. These are read straight from the data source without the
		// constructor's null replacement. Otherwise, returns the number of ids in that spawn table
		// row.
		return index == -100 ? instance.dataSource.getMapNames().length + instance.dataSource.getTchNames().length + instance.dataSource.getIchNames().length + instance.dataSource.getAchNames().length
				+ instance.dataSource.getEmptyNames().length + instance.dataSource.getScreenNames().length + instance.dataSource.getWorldDefs().length + instance.dataSource.getTextKeys().length
				+ instance.dataSource.getRoleKeys().length : instance.dataSource.getSpawnTable()[index].length;
	}

	public static int[][][] getLayouts() {
		return instance.dataSource.getStageLayouts();
	}

	public static SoundPlayer getSound(int index) {
		if (instance == null) {

		}
		// Returns the stored slot, which is null while that sound is not loaded. An index outside
		// the array throws.
		if (instance.sounds[index] == null) {

		}
		return instance.sounds[index];
	}

	public static Image getImage(int index) {
		if (instance == null) {

		}
		if (instance.images[index] == null) {

		}
		return instance.images[index];
	}

	public static SpriteFrames getSprite(int index) {
		if (instance == null) {

		}
		if (instance.sprites[index] == null) {

		}
		return instance.sprites[index];
	}

	public static SpriteData getTileMap(int index) {
		if (instance == null) {

		}
		if (instance.tileMaps[index] == null) {

		}
		return instance.tileMaps[index];
	}

	public static AnimationData getCollisionMap(int index) {
		if (instance == null) {

		}
		// Also null when the tile map's ".col" file failed to load.
		if (instance.collisionMaps[index] == null) {

		}
		return instance.collisionMaps[index];
	}

	public static FrameTable getScene(int index) {
		if (instance == null) {

		}
		if (instance.scenes[index] == null) {

		}
		return instance.scenes[index];
	}

	public static BitmapFont getFont(int index) {
		if (instance == null) {

		}
		if (instance.fonts[index] == null) {

		}
		return instance.fonts[index];
	}

	public static String[][] getTextTable(String key) {
		if (instance == null) {

		}
		// Null when the key's config has not been loaded.
		return (String[][]) instance.configTable.get(key);
	}

	public static int[][] getIntTable(String key) {
		if (instance == null) {

		}
		return (int[][]) instance.settingTable.get(key);
	}
	/**
	 * stg counts from 1. For each listed entry, the code sets a composed image into its image
	 * slot, builds fresh SpriteFrames for its parts with composed images, and replaces the
	 * matching frames in each tile map of its sceneSlots row. Those tile maps must already be
	 * loaded, or getTileMap returns null and the call throws. The sprites cache is left unchanged;
	 * the new sprites are reachable only through the patched tile maps. For example, stage 1,
	 * entry 0 fills images[82] from "t_029" and "h05" and patches tile maps 43 to 47.
	 */
	public static void loadStage(int stg) throws Exception {
		for (int i = 0; i < stageGroups[stg - 1].length; ++i) {
			instance.images[imageSlots[stageGroups[stg - 1][i]]] = MenuScreen.loadComposedImage(textureKeys[stageGroups[stg - 1][i]], headCodes[stageGroups[stg - 1][i]]);
			SpriteFrames[] sprites = new SpriteFrames[partNames[stageGroups[stg - 1][i]].length];
			for (int k = 0; k < partNames[stageGroups[stg - 1][i]].length; ++k) {
				sprites[k] = SpriteFrames.load(instance.spriteNames[partIndices[stageGroups[stg - 1][i]][k]], null);
				sprites[k].setImage(MenuScreen.loadComposedImage(partNames[stageGroups[stg - 1][i]][k], pageCodes[stageGroups[stg - 1][i]]));
			}
			for (int k = 0; k < sceneSlots[stageGroups[stg - 1][i]].length; ++k) {
				String[] names = instance.getTileMap(sceneSlots[stageGroups[stg - 1][i]][k]).getNames();
				// The frame array is edited in place and then set back, so frames that match no
				// part keep their earlier sprites.
				SpriteFrames[] images = instance.getTileMap(sceneSlots[stageGroups[stg - 1][i]][k]).getImages();
				for (int l = 0; l < names.length; ++l) {
					for (int m = 0; m < sprites.length; ++m) {
						if (names[l].equals(instance.spriteNames[partIndices[stageGroups[stg - 1][i]][m]])) {
							images[l] = sprites[m];
							break;
						}
					}
				}
				instance.getTileMap(sceneSlots[stageGroups[stg - 1][i]][k]).setImages(images);
			}
			sprites = null;
			System.gc();
			GameEngine.sleep(100L);
		}
	}

}
