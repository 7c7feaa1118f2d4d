/*
 * Holds fixed lookup tables: map names, three name lists prefixed t, i and a, world definitions,
 * screen names, two key lists and two int tables. The int tables mix literal numbers with ids
 * derived from key positions. Each derived id is 5000 plus a textKeys index or 6000 plus a
 * roleKeys index, and two linear lookups compute these while the fields initialize. Field
 * initializers run top to bottom before the constructor body, so the int tables exist before the
 * name lists are filled. Every getter returns the stored array itself, so a caller that writes
 * into it changes what all later callers see.
 */
package unnamed;

public class GameData 
{
  /**
   * Filled by the constructor with 25 names whose groups per hundred hold 5, 5, 6, 6 and 3
   * entries; those group sizes equal the lengths of the 1000-range runs in the last five
   * spawnTable rows.
   */
  private String[] mapNames;
  private String[] tchNames;
  private String[] ichNames;
  private String[] achNames;
  /**
   * Each entry is a two-element pair of a name and a number held as a string, so readers must
   * parse the second element, e.g. with Integer.parseInt.
   */
  private String[][] worldDefs;
  /**
   * Seven names in a fixed order; callers can reach them only by position.
   */
  private String[] screenNames;
  // initialized here so the lookups in the tables below can use them
  private String[] textKeys = new String[] { "STAGESTORY","NPC", "NPC_ACTION", "SYSTEM_MESSAGE", 
      
      "DIALOG_01_1", "DIALOG_01_2", "DIALOG_01_3", "DIALOG_01_4", "DIALOG_01_5_1", "DIALOG_01_5_2",
      "DIALOG_02_1", "DIALOG_02_2", "DIALOG_02_3", "DIALOG_02_4", "DIALOG_02_5_1", "DIALOG_02_5_2",
      "DIALOG_03_1", "DIALOG_03_2", "DIALOG_03_3", "DIALOG_03_4", "DIALOG_03_5", "DIALOG_03_6_1","DIALOG_03_6_2",
      "DIALOG_04_1", "DIALOG_04_2", "DIALOG_04_3", "DIALOG_04_4", "DIALOG_04_5", "DIALOG_04_6_1","DIALOG_04_6_2", 
      "DIALOG_05_1", "DIALOG_05_2", "DIALOG_05_3", 
      
      "NPC_AI_E", "NPC_AI_N", "NPC_AI_H", "SKILL_ATTACK", "ACTION_ATTACK",
      "OBTAIN_EFFECT_INFO", "TIP_INFO", "IMG_TEXT", "GAME_CONTENT", "PUBLIC_CONTENT" };
  /**
   * Role keys become ids as 6000 plus their index, e.g. ITEM_ATTR at index 6 gives 6006 and
   * TRAP_STAGE_4_ROOM_4 at 11 gives 6011. Like textKeys, it must stay declared above spawnTable:
   * indexOfRoleKey reads roleKeys.length, and a field still null at that point would throw
   * NullPointerException during construction. Inserting or reordering entries shifts every derived
   * id after the change.
   */
  private String[] roleKeys = new String[] { "ROLELV_L", "ROLELV_K", "ROLELV_F", 
       "NPC_ATTR_E", "NPC_ATTR_N", "NPC_ATTR_H", "ITEM_ATTR", "ITEM_GROUP", "ITEM_DROPGROUP",
       "TRAP_STAGE_2_ROOM_3", "TRAP_STAGE_3_ROOM_3", "TRAP_STAGE_4_ROOM_4",
       "NPC_STAGE_1", "NPC_STAGE_2", "NPC_STAGE_3", "NPC_STAGE_4", "NPC_STAGE_5", "NPC_STAGE_0" };
  /**
   * Public, and set to an empty array by the constructor; nothing in this class adds to it.
   */
  public int[] extraIds;
  /**
   * Zero-length list returned by getEmptyNames, set in the constructor so that getter never
   * returns null.
   */
  private String[] emptyNames;
  
  /**
   * Twenty-six rows of int values. Derived ids occupy 5000 to 5042 for the 43 text keys and 6000
   * to 6017 for the 18 role keys, so the two ranges never overlap; e.g. SYSTEM_MESSAGE at index 3
   * gives 5003 and TIP_INFO at 39 gives 5039. Rows 5 and 20 hold identical values. The last five
   * rows each carry one DIALOG_0n block and NPC_STAGE_n, for n from 1 to 5 in order, plus
   * consecutive ids from 1000 to 1024; only the first of them also lists NPC_STAGE_0.
   */
  private int[][] spawnTable = new int[][] { 
    
    new int[] { 9088, 2073, 5000 + indexOfTextKey("SYSTEM_MESSAGE"), 5000 + indexOfTextKey("IMG_TEXT"), 5000 + indexOfTextKey("SKILL_ATTACK"), 5000 + indexOfTextKey("ACTION_ATTACK"), 5000 + indexOfTextKey("TIP_INFO"), 6000 + indexOfRoleKey("NPC_ATTR_E"), 6000 + indexOfRoleKey("NPC_ATTR_N"), 6000 + indexOfRoleKey("NPC_ATTR_H"), 6000 + indexOfRoleKey("ITEM_ATTR"), 6000 + indexOfRoleKey("ITEM_GROUP"), 6000 + indexOfRoleKey("ITEM_DROPGROUP"), 6000 + indexOfRoleKey("ROLELV_L"), 6000 + indexOfRoleKey("ROLELV_K"), 6000 + indexOfRoleKey("ROLELV_F") },
    new int[] { 4000, 9090 },
    new int[] { 4001, 4006, 9089, 9090, 9046, 9047, 9048, 9049, 9050, 9051, 9056, 2074,
       2045, 2046, 2048, 2049, 2050, 2051, 2052, 2053, 2054,
       3059, 3060, 3061, 3062,
       9000, 9001, 2000, 2001, 3000,
       9004, 9005, 2004, 2005, 3002,
       8000, 8001, 5000 + indexOfTextKey("STAGESTORY"), 5000 + indexOfTextKey("PUBLIC_CONTENT") },
    new int[] { 4004, 4005, 9089, 9044, 9045, 9047, 9052, 9053, 9054, 9055, 2074,
       2044,
       2046, 2047, 2055, 2056, 2057, 2058,
       3063, 3064, 3065, 3066,
       8000, 8001,
       5000 + indexOfTextKey("NPC"), 5000 + indexOfTextKey("NPC_ACTION"), 5000 + indexOfTextKey("NPC_AI_E"), 5000 + indexOfTextKey("NPC_AI_N"),
       5000 + indexOfTextKey("NPC_AI_H"),
       5000 + indexOfTextKey("OBTAIN_EFFECT_INFO"), 
       5000 + indexOfTextKey("PUBLIC_CONTENT"), 5000 + indexOfTextKey("GAME_CONTENT") },
    new int[] { 9069, 9084, 9085, 9087, 9000, 9001, 2068, 2069, 2071, 2072, 2000, 2001, 3071, 3072, 3073, 3000 },
    new int[] { 9070, 9084, 9085, 9087, 9002, 9003, 2068, 2069, 2071, 2072, 2002, 2003, 3071, 3072, 3073, 3001 },
    new int[] { 9071, 9084, 9085, 9087, 9004, 9005, 2068, 2069, 2071, 2072, 2004, 2005, 3071, 3072, 3073, 3002 },
    new int[] { 9037, 9038, 9039, 2006, 2007, 2008, 2023, 2032, 2037, 2038, 2039, 3043, 3044, 3045, 3046, 3047 },
    new int[] { 9037, 9038, 9039, 2006, 2007, 2008, 2021, 2028, 2037, 2038, 2039, 3013, 3014, 3015, 3016 },
    new int[] { 9037, 9038, 9039, 2006, 2009, 2016, 2019, 2026, 2008, 2037, 2038, 2039, 3030, 3031, 3032, 3033 },
    new int[] { 9010, 9037, 9038, 9039, 2006, 2007, 2008, 2010, 2022, 2029, 2037, 2038, 2039, 3003, 3004, 3005, 3006, 3007, 3008 },
    new int[] { 9014, 9037, 9038, 9039, 2006, 2007, 2008, 2023, 2024, 2025, 2033, 2032, 2014, 2037, 2038, 2039, 3048, 3049, 3050, 3051, 3052, 3053 },
    new int[] { 9037, 9038, 9039, 2006, 2007, 2008, 2013, 2031, 2037, 2038, 2039, 3024, 3025, 3026, 3027, 3028, 3029 },
    new int[] { 9011, 9034, 2006, 2007, 2008, 2025, 2030, 2011, 2034, 3017, 3018, 3019, 3020, 3021, 3022 },
    new int[] { 9034, 2006, 2012, 2034, 3039, 3040, 3041, 3042, 3023 },
    new int[] { 9035, 9037, 9038, 9039, 2006, 2009, 2017, 2020, 2027, 2035, 2036, 2037, 2038, 2039, 3034, 3035, 3036, 3037, 3038 },
    new int[] { 9035, 9037, 9038, 9039, 2006, 2015, 2018, 2021, 2028, 2035, 2037, 2038, 2039, 3009, 3010, 3011, 3012 },
    new int[] { 9072, 9042, 9043, 2042, 2043, 3056, 3057 },
    new int[] { 9073, 9040, 9041, 2040, 2041, 3054, 3055 },
    new int[] { 9072, 9073, 9040, 9041, 2040, 2041, 3054, 3055, 9042, 9043, 2042, 2043, 3056, 3057, 3058 },
    new int[] { 9070, 9084, 9085, 9087, 9002, 9003, 2068, 2069, 2071, 2072, 2002, 2003, 3071, 3072, 3073, 3001 },
    new int[] { 
       4002, 9057, 9060, 9063, 9066, 2059, 2062, 2065, 3067,
       1000, 1001, 1002, 1003, 1004, 
       6000 + indexOfRoleKey("NPC_STAGE_1"), 6000 + indexOfRoleKey("NPC_STAGE_0"),
       5000 + indexOfTextKey("DIALOG_01_1"), 5000 + indexOfTextKey("DIALOG_01_2"), 5000 + indexOfTextKey("DIALOG_01_3"), 5000 + indexOfTextKey("DIALOG_01_4"), 
       5000 + indexOfTextKey("DIALOG_01_5_1"), 5000 + indexOfTextKey("DIALOG_01_5_2")
    },
    new int[] { 
       4002, 9057, 9060, 9063, 9068, 2059, 2062, 2067, 3068, 
       1005, 1006, 1007, 1008, 1009, 
       6000 + indexOfRoleKey("NPC_STAGE_2"),
       5000 + indexOfTextKey("DIALOG_02_1"), 5000 + indexOfTextKey("DIALOG_02_2"), 5000 + indexOfTextKey("DIALOG_02_3"), 5000 + indexOfTextKey("DIALOG_02_4"),
       5000 + indexOfTextKey("DIALOG_02_5_1"), 5000 + indexOfTextKey("DIALOG_02_5_2")
    },
    new int[] { 
       4003, 9058, 9061, 9065, 9066, 2060, 2064, 2065, 3069, 
       1010, 1011, 1012, 1013, 1014, 1015, 
       6000 + indexOfRoleKey("NPC_STAGE_3"),
       5000 + indexOfTextKey("DIALOG_03_1"), 5000 + indexOfTextKey("DIALOG_03_2"), 5000 + indexOfTextKey("DIALOG_03_3"), 5000 + indexOfTextKey("DIALOG_03_4"), 
       5000 + indexOfTextKey("DIALOG_03_5"), 5000 + indexOfTextKey("DIALOG_03_6_1"), 5000 + indexOfTextKey("DIALOG_03_6_2")
    },
    new int[] { 
       4003, 9058, 9061, 9065, 9068, 2060, 2064, 2067, 3069, 
       1016, 1017, 1018, 1019, 1020, 1021, 
       6000 + indexOfRoleKey("NPC_STAGE_4"),
       5000 + indexOfTextKey("DIALOG_04_1"), 5000 + indexOfTextKey("DIALOG_04_2"), 5000 + indexOfTextKey("DIALOG_04_3"), 5000 + indexOfTextKey("DIALOG_04_4"), 
       5000 + indexOfTextKey("DIALOG_04_5"), 5000 + indexOfTextKey("DIALOG_04_6_1"), 5000 + indexOfTextKey("DIALOG_04_6_2")
    },
    new int[] { 
       4003, 9058, 9061, 9065, 9066, 2060, 2064, 2065, 3070, 
       1022, 1023, 1024, 
       6000 + indexOfRoleKey("NPC_STAGE_5"),
       5000 + indexOfTextKey("DIALOG_05_1"), 5000 + indexOfTextKey("DIALOG_05_2"), 5000 + indexOfTextKey("DIALOG_05_3")
    },
  };
  
  /**
   * Five outer entries holding 5, 5, 6, 6 and 3 inner arrays, the same pattern as the mapNames
   * groups. Empty slots are zero-length arrays rather than null, so loops over them run zero times
   * instead of throwing. Each trap key sits at outer index n-1 and inner slot m-1 for its
   * TRAP_STAGE_n_ROOM_m name, e.g. TRAP_STAGE_4_ROOM_4 is at [3][3] as 6011, always after the same
   * four literals 9086, 2070, 3074 and 3075.
   */
  private int[][][] stageLayouts = new int[][][] { 
    new int[][] { new int[] { 7, 12, 15 }, new int[0], new int[0], new int[0], new int[0] }, 
    new int[][] { new int[] { 8, 12, 13, 16 }, new int[0], new int[] { 9086, 2070, 3074, 3075, 6000 + indexOfRoleKey("TRAP_STAGE_2_ROOM_3") }, new int[0], new int[0] },
    new int[][] { new int[] { 9, 11, 13, 15, 17 }, new int[0], new int[] { 9086, 2070, 3074, 3075, 6000 + indexOfRoleKey("TRAP_STAGE_3_ROOM_3") }, new int[0], new int[0], new int[0] },
    new int[][] { new int[] { 9, 10, 14, 16, 18 }, new int[0], new int[0], new int[] { 9086, 2070, 3074, 3075, 6000 + indexOfRoleKey("TRAP_STAGE_4_ROOM_4") }, new int[0], new int[0] },
    new int[][] { new int[] { 15, 16 }, new int[] { 19 }, new int[] { 20 } }
  };
  
  /**
   * Linear scan that returns the first index whose entry equals key; key must be non-null because
   * equals is called on it.
   */
  private int indexOfTextKey(String key)
  {
    for(int i = 0; i < textKeys.length; i++)
    {
      if(key.equals(textKeys[i])) return i;
    }
    
    // Unknown keys fall back to 0, the index of STAGESTORY, so a misspelled key in the tables
    // silently becomes 5000 instead of failing.
    return 0;
  }
  
  /**
   * Same scan over roleKeys; an unknown key returns 0, the index of ROLELV_L, so it yields 6000
   * with no error.
   */
  private int indexOfRoleKey(String key)
  {
    for(int i = 0; i < roleKeys.length; i++)
    {
      if(key.equals(roleKeys[i])) return i;
    }
    
    return 0;
  }
  
  /**
   * Runs after every field initializer, so spawnTable and stageLayouts are already built; it only
   * fills the name lists and the two empty arrays.
   */
  public GameData()
  {
    String[] m =
    {   "m_MAP_101", "m_MAP_102", "m_MAP_103", "m_MAP_104", "m_MAP_105", 
        "m_MAP_201", "m_MAP_202", "m_MAP_203", "m_MAP_204", "m_MAP_205", 
        "m_MAP_301", "m_MAP_302", "m_MAP_303", "m_MAP_304", "m_MAP_305", "m_MAP_306",
        "m_MAP_401", "m_MAP_402", "m_MAP_403", "m_MAP_404", "m_MAP_405", "m_MAP_406",
        "m_MAP_501", "m_MAP_502", "m_MAP_503", 
    
    };
    mapNames = m;
    
    String[] t =     
    { "tch1_body", "tch1_atkfx", "tch2_body", "tch2_atkfx", "tch3_body", "tch3_atkfx",
      "tchag", "tchagwl_05", "tchagwlh_05", "tchagwrh_05", "tchagw_02", "tchagw_03",
      "tchagwb", "tchagwr_04", "tchagw_10", "tchagwl_01", "tchagwl_06", "tchagwl_07",
      "tchagwlh_01", "tchagwlh_06", "tchagwlh_07", "tchagwr_01", "tchagwr_02",
      "tchagwr_09", "tchagwr_10", "tchagwr_03", "tchagwr_06", "tchagwr_07",
      "tchagwrh_01", "tchagwrh_02", "tchagwrh_03", "tchagwrh_04", "tchagwrh_09",
      "tchagwrh_10", "tchag_effect_01", "tchag_flag", "tchag_07", "tchag_effect_02",
      "tchag_effect_03", "tchag_effect_04", "ten1_body", "ten1_atkfx",
      "ten2_body", "ten2_atkfx", "t_001", "t_007", "t_008", "t_009", "t_013",
      "t_014", "t_015", "t_021", "t_022", "t_023", "t_024", "t_025", "t_infbb_3",
      "t_floor_001", "t_floor_002", "t_floor_003", "t_obj_001", "t_obj_002",
      "t_obj_003", "t_bg01", "t_bg02", "t_bg03", "t_sky01", "t_sky02", "t_sky04",
      "t_ch01", "t_ch02", "t_ch03", "t_en01", "t_en02", "t_002", "t_016", "t_017",
      "t_018", "t_019", "t_026", "t_027", "t_028", "t_029", "t_030", "tstar",
      "tshd", "t_maprock_001", "thef", "t_sfk", "t_stwd", "t_check" };
    tchNames = t;
      
    // The first 44 entries match tchNames one for one, with i in place of the leading t. After
    // that the two lists differ in names and length, so a shared index lines up only from 0 to 43.
    String[] i = 
    {  "ich1_body", "ich1_atkfx", "ich2_body", "ich2_atkfx", "ich3_body",
       "ich3_atkfx", "ichag", "ichagwl_05", "ichagwlh_05", "ichagwrh_05",
       "ichagw_02", "ichagw_03", "ichagwb", "ichagwr_04", "ichagw_10",
       "ichagwl_01", "ichagwl_06", "ichagwl_07", "ichagwlh_01", "ichagwlh_06",
       "ichagwlh_07", "ichagwr_01", "ichagwr_02", "ichagwr_09", "ichagwr_10",
       "ichagwr_03", "ichagwr_06", "ichagwr_07", "ichagwrh_01", "ichagwrh_02",
       "ichagwrh_03", "ichagwrh_04", "ichagwrh_09", "ichagwrh_10",
       "ichag_effect_01", "ichag_flag", "ichag_07", "ichag_effect_02",
       "ichag_effect_03", "ichag_effect_04", "ien1_body", "ien1_atkfx",
       "ien2_body", "ien2_atkfx", "i_001", "i_003_2", "i_004", "i_007",
       "i_010_1", "i_010_2", "i_010_3", "i_012", "i_013", "i_014", "i_016",
       "i_017", "i_018", "i_019", "i_020", "i_obj_001", "i_obj_002", "i_obj_003",
       "i_bg01", "i_bg02", "i_bg03", "i_sky01", "i_sky02", "i_sky04", "istar",
       "ishd", "i_maprock_001", "i_empty", "ihef", "i_sfk", "i_stwd" };
    ichNames = i;
    
    String[] a =   
    {"ach1_actions", "ach2_body", "ach3_actions", "achag_02_01",
     "achag_02_02", "achag_02_03", "achag_02_04", "achag_02_05", "achag_02_06",
     "achag_00_01", "achag_00_02", "achag_00_03", "achag_00_05", "achag_01_01",
     "achag_01_02", "achag_01_03", "achag_01_05", "achag_03_01", "achag_03_02",
     "achag_03_04", "achag_03_05", "achag_03_06", "achag_effect_01",
     "achag_effect_02", "achag_04_01", "achag_04_02", "achag_04_04",
     "achag_04_03", "achag_04_05", "achag_04_06", "achag_06_01", "achag_06_02",
     "achag_06_03", "achag_06_05", "achag_07_01", "achag_07_02", "achag_07_03",
     "achag_07_04", "achag_07_05", "achag_08_01", "achag_08_02", "achag_08_03",
     "achag_08_05", "achag_09_01", "achag_09_02", "achag_09_03", "achag_09_04",
     "achag_09_05", "achag_10_01", "achag_10_02", "achag_10_03", "achag_10_04",
     "achag_10_05", "achag_10_06", "aen1_actions", "aen1_atkfx", "aen2_body",
     "aen2_atkfx", "aen_skill", "a_bbintf_1", "a_bbintf_2", "a_mv1", "a_mv2",
     "a_box", "a_combo", "a_goleft", "a_goright", "a_MAP_101", "a_MAP_201", "a_MAP_301",
     "a_MAP_501", "ahef", "ahef_h", "ahef_s", "a_maprock_001", "a_maprock_002" };
    achNames = a;
    
    String[][] w = new String[][] 
    {
      new String[] {  "public_wd_01", "2" },    
      new String[] {  "123_wd_01", "5" } 
    };
    worldDefs = w;
    
    String[] s = new String[]
    {
       "Title", "Flow", "InGame01", "InGame02", "Continue", "Victory", "End"
    };
    
    
    screenNames = s;
    
    emptyNames = new String[0];
    extraIds = new int[0];
  }
  
  public String[] getMapNames() { return mapNames; }
  
  public String[] getTchNames() { return tchNames; }
  
  public String[] getIchNames() { return ichNames; }
  
  public String[] getAchNames() { return achNames; }
  
  public String[] getEmptyNames() { return emptyNames; }
  
  public String[][] getWorldDefs() { return worldDefs; }
  
  public String[] getScreenNames() { return screenNames; }
  
  public String[] getTextKeys() { return textKeys; }
  
  public String[] getRoleKeys() { return roleKeys; }
  
  /**
   * Returns the table itself; rows differ in length, so callers must use each row's own length.
   */
  public int[][] getSpawnTable()
  {
    return spawnTable;
  }
  
  /**
   * Indexed as [entry][slot][n]; inner lengths vary and may be zero.
   */
  public int[][][] getStageLayouts() { return stageLayouts; }
  
  
  
}
