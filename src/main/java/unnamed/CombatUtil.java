/*
 * Combat and progression rules for actors. Kinds 500, 501 and 502 are player roles, each with its
 * own level table (ROLELV_L, ROLELV_K, ROLELV_F); other kinds take stats from the NPC table for
 * the current difficulty. attack computes and applies damage, and when a player makes a kill it
 * calls the reward hooks and gainExp, which may in turn call levelUp. levelUp and applyItemBonus
 * copy their stat changes into the GameState2 arrays for all three roles. The class also has digit
 * helpers for drawing numbers with sprite frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CombatUtil {
   /**
    * attack reads row 2 at column min(rank, skillLevels[2]) and divides by 10. Column 3, for
    * example, gives 20 / 10 = 2. The columns run 0 to 6.
    */
   public static final int[][] roleStatTable = new int[][]{{10, 15, 15, 15, 20, 20, 20}, {10, 15, 15, 30, 30, 30, 40}, {10, 10, 20, 20, 20, 30, 30}};

   /**
    * index is the NPC row. Columns 3 to 8 give maxHp, the three rewards, attack and defense, with
    * defense converted to fixed point. Player roles restart at level 1 with row 0 stats, 1000
    * maxMp, six item slots, and skill 1 at level 1.
    */
   public static void applyRoleStats(Actor actor, int index) {
      if (actor.getKind() != 500 && actor.getKind() != 501 && actor.getKind() != 502) {
         String tableName = "";
         switch(Config.difficulty) {
         case 0:
            tableName = "NPC_ATTR_E";
            break;
         case 1:
            tableName = "NPC_ATTR_N";
            break;
         case 2:
            tableName = "NPC_ATTR_H";
            break;
         default:
         }

         int[][] attrs = GameResources.getIntTable(tableName);
         actor.maxHp = attrs[index][3];
         actor.rewardA = attrs[index][4];
         actor.rewardB = attrs[index][5];
         actor.rewardC = attrs[index][6];
         actor.attack = attrs[index][7];
         actor.setDefense(FixedMath.toFixed(attrs[index][8]));
      } else {
         int[][] levelTable = null;
         switch(actor.getKind()) {
         case 500:
            levelTable = GameResources.getIntTable("ROLELV_L");
            break;
         case 501:
            levelTable = GameResources.getIntTable("ROLELV_K");
            break;
         case 502:
            levelTable = GameResources.getIntTable("ROLELV_F");
            break;
         default:
         }

         actor.level = 1;
         actor.exp = 0;
         actor.maxHp = levelTable[actor.level - 1][0];
         actor.maxMp = 1000;
         actor.attack = levelTable[0][1];
         actor.setDefense(FixedMath.toFixed(levelTable[0][2]));
         actor.lockedTarget = -1;
         // Six slots, one for each item id that checkIndex accepts (0 to 5).
         actor.itemCounts = new int[6];
         actor.unlocked = new boolean[3];

         for(int i = 0; i < actor.unlocked.length; ++i) {
            actor.unlocked[i] = false;
         }

         actor.skillLevels = new int[5];
         actor.buffs = new boolean[4];
         actor.skillLevels[1] = 1;
      }

   }

   /**
    * Non-player kinds and roles whose level already equals their table length are left unchanged.
    */
   public static void levelUp(Actor actor) {
      int[][] levelTable;
      if (actor.getKind() == 500) {
         levelTable = GameResources.getIntTable("ROLELV_L");
      } else if (actor.getKind() == 501) {
         levelTable = GameResources.getIntTable("ROLELV_K");
      } else {
         if (actor.getKind() != 502) {
            return;
         }

         levelTable = GameResources.getIntTable("ROLELV_F");
      }

      if (actor.level >= levelTable.length) {
         return;
      }

      // After the increment, row level-1 holds the gains for the new level. Going from level 1 to
      // 2 adds row 1's HP to both maxHp and hp.
      ++actor.level;
      actor.maxHp += levelTable[actor.level - 1][0];
      actor.hp += levelTable[actor.level - 1][0];
      actor.attack += levelTable[actor.level - 1][1];
      actor.setDefense(actor.getDefense() + FixedMath.toFixed(levelTable[actor.level - 1][2]));
      // gainExp then adds any surplus on top of this reset.
      actor.exp = 0;
      Sprite effect = (Sprite)actor.getChildByName("_EFFECT_3D_LV").getModel();
      if (effect != null) {
         effect.setRepeatCount(1);
      }

      String[][] texts = GameResources.getTextTable("OBTAIN_EFFECT_INFO");
      GameState2.addMessage(texts[5][0], '\uff00');
      GameState2.addMessage(texts[5][1] + actor.level, '\uff00');
      // Every role slot in GameState2 moves to the new level, each using its own table, whichever
      // role actually levelled.
      int[][] tableL = GameResources.getIntTable("ROLELV_L");
      int[][] tableK = GameResources.getIntTable("ROLELV_K");
      int[][] tableF = GameResources.getIntTable("ROLELV_F");
      GameState2.levels[0] = actor.level;
      GameState2.hp[0] += tableL[actor.level - 1][0];
      GameState2.attack[0] += tableL[actor.level - 1][1];
      GameState2.defense[0] += FixedMath.toFixed(tableL[actor.level - 1][2]);
      GameState2.levels[1] = actor.level;
      GameState2.hp[1] += tableK[actor.level - 1][0];
      GameState2.attack[1] += tableK[actor.level - 1][1];
      GameState2.defense[1] += FixedMath.toFixed(tableK[actor.level - 1][2]);
      GameState2.levels[2] = actor.level;
      GameState2.hp[2] += tableF[actor.level - 1][0];
      GameState2.attack[2] += tableF[actor.level - 1][1];
      GameState2.defense[2] += FixedMath.toFixed(tableF[actor.level - 1][2]);
   }

   /**
    * Only player roles below level 10 gain exp. Example: a threshold of 100, exp 90 and a gain of
    * 30 give 120; levelUp resets exp, and the recursive call adds the surplus of 20. The recursion
    * can carry through several levels.
    */
   public static void gainExp(Actor actor, int amount) {
      if (actor.getKind() == 500 || actor.getKind() == 501 || actor.getKind() == 502) {
         if (actor.level < 10) {
            actor.exp += amount;
            int threshold = getLevelThreshold(actor.getKind(), actor.level);
            if (threshold != -1 && actor.exp >= threshold) {
               // carry the surplus over into the next level
               int surplus = actor.exp - threshold;
               levelUp(actor);
               gainExp(actor, surplus);
            }

            // The three role slots all mirror the same exp value.
            GameState2.exp[0] = actor.exp;
            GameState2.exp[1] = actor.exp;
            GameState2.exp[2] = actor.exp;
         }
      }
   }

   /**
    * item must be 0 to 5. ITEM_ATTR columns are 0 heal percent, 1 HP bonus, 2 attack bonus and 3
    * MP percent. A second text equal to "null" suppresses the extra message line.
    */
   public static void applyItemBonus(Actor actor, int item) {
      ++actor.itemCounts[item];
      int[][] itemAttrs = GameResources.getIntTable("ITEM_ATTR");
      String[][] texts = GameResources.getTextTable("OBTAIN_EFFECT_INFO");
      int hpBonus = itemAttrs[checkIndex(item)][1];
      actor.maxHp += hpBonus;
      actor.hp += hpBonus;
      GameState2.hp[0] += hpBonus;
      GameState2.hp[1] += hpBonus;
      GameState2.hp[2] += hpBonus;
      if (hpBonus > 0) {
         GameState2.addMessage(texts[0][0] + hpBonus, 16776960);
         if (!texts[0][1].equals("null")) {
            GameState2.addMessage(texts[0][1], 16776960);
         }
      }

      int attackBonus = itemAttrs[checkIndex(item)][2];
      actor.attack += attackBonus;
      GameState2.attack[0] += attackBonus;
      GameState2.attack[1] += attackBonus;
      GameState2.attack[2] += attackBonus;
      if (attackBonus > 0) {
         GameState2.addMessage(texts[2][0] + attackBonus, 16711680);
         if (!texts[2][1].equals("null")) {
            GameState2.addMessage(texts[2][1], 16711680);
         }
      }

      // The heal is computed after the HP bonus has raised maxHp, then clamped. Example: maxHp
      // 200, hp 50 and 25 percent give hp 100.
      int healPercent = itemAttrs[checkIndex(item)][0];
      actor.hp += actor.maxHp * healPercent / 100;
      if (healPercent > 0) {
         GameState2.addMessage(texts[1][0] + healPercent + texts[1][1], 16776960);
      }

      if (actor.hp > actor.maxHp) {
         actor.hp = actor.maxHp;
      }

      int mpPercent = itemAttrs[checkIndex(item)][3];
      actor.mp += actor.maxMp * mpPercent / 100;
      if (mpPercent > 0) {
         GameState2.addMessage(texts[3][0], 16762880);
      }

      if (actor.mp > actor.maxMp) {
         actor.mp = actor.maxMp;
      }

   }

   public static void onHit(Actor actor, int amount) {
   }

   public static void onHeal(Actor actor, int amount) {
   }

   public static void onRevive(Actor actor, int amount) {
   }

   public static void onTick(Actor actor) {
   }

   /**
    * Column 3 of row level-1 is the exp needed to leave that level. The method returns -1 for
    * non-player roles, and level must be between 1 and the table length.
    */
   public static int getLevelThreshold(int roleId, int level) {
      int[][] levelTable;
      if (roleId == 500) {
         levelTable = GameResources.getIntTable("ROLELV_L");
      } else if (roleId == 501) {
         levelTable = GameResources.getIntTable("ROLELV_K");
      } else {
         if (roleId != 502) {
            return -1;
         }

         levelTable = GameResources.getIntTable("ROLELV_F");
      }

      return levelTable[level - 1][3];
   }

   /**
    * Mode 2 uses raw attack as damage. Otherwise damage is attack × (modifier / 10) × (1 + √power
    * / 20) in fixed point, rounded. Example: attack 50, modifier 10 and power 100 give 50 × 1 ×
    * 1.5 = 75.
    */
   public static void attack(Actor attacker, Actor target, int skill, int extra) {
      int damage = 0;
      if (attacker.mode == 2) {
         damage = attacker.attack;
      } else {
         damage = FixedMath.roundFixed(FixedMath.mulFixed(FixedMath.mulFixed(FixedMath.toFixed(attacker.attack), FixedMath.divFixed(Modifiers.computeModifier(attacker, skill), FixedMath.toFixed(10))), FixedMath.toFixed(1) + FixedMath.divFixed(FixedMath.sqrtFixed(FixedMath.toFixed(attacker.power)), FixedMath.toFixed(20))));
      }

      // lastDamage keeps the full damage, before hp is clamped at zero.
      target.lastDamage = damage;
      target.hp -= damage;
      if (target.hp <= 0) {
         target.hp = 0;
         // Only non-player targets drop loot when their hp reaches zero.
         if (target.getKind() != 500 && target.getKind() != 501 && target.getKind() != 502) {
            ItemDropper.getInstance().dropLoot(target);
         }
      }

      if (attacker.getKind() == 500 || attacker.getKind() == 501 || attacker.getKind() == 502) {
         // A kill counts when the target's hp, after clamping, is exactly zero.
         if (target.hp == 0) {
            ++attacker.score;
            onHit(attacker, 1 * (roleStatTable[2][Math.min(attacker.rank, attacker.skillLevels[2])] / 10));
            if (skill == 31) {
               // Skill 31 pays rewardA × 2 + 1 against targets whose kind field is 1 or 2.
               if (target.kind != 1 && target.kind != 2) {
                  onHeal(attacker, target.rewardA);
               } else {
                  onHeal(attacker, target.rewardA * 2 + 1);
               }
            } else {
               onHeal(attacker, target.rewardA);
            }

            gainExp(attacker, target.rewardB);
         }

         // Hits with skills 30 and 31 give no MP. Any other hit by a player role gives 10 MP,
         // capped at maxMp.
         if (skill != 31 && skill != 30) {
            switch(attacker.getKind()) {
            case 500:
               attacker.mp += 10;
               break;
            case 501:
               attacker.mp += 10;
               break;
            case 502:
               attacker.mp += 10;
            }

            if (attacker.mp >= attacker.maxMp) {
               attacker.mp = attacker.maxMp;
            }
         }
      }

      // A player target gains MP equal to damage × 600 / maxHp. Example: 50 damage on maxHp 1000
      // gives 30.
      if (target.getKind() == 500 || target.getKind() == 501 || target.getKind() == 502) {
         switch(target.getKind()) {
         case 500:
            target.mp += 100 * damage * 6 / target.maxHp;
            break;
         case 501:
            target.mp += 100 * damage * 6 / target.maxHp;
            break;
         case 502:
            target.mp += damage * 100 * 6 / target.maxHp;
         }

         if (target.mp >= target.maxMp) {
            target.mp = target.maxMp;
         }

      }
   }

   /**
    * Ids 0 to 5 map to themselves and anything else gives -1.
    */
   public static int checkIndex(int index) {
      switch(index) {
      case 0:
         return 0;
      case 1:
         return 1;
      case 2:
         return 2;
      case 3:
         return 3;
      case 4:
         return 4;
      case 5:
         return 5;
      default:
         return -1;
      }
   }

   // splits the value into base-100 digits, least significant first
   public static int[] toDigits(int value) {
      // Example: 12345 gives [45, 23, 1], and zero gives an empty array.
      IntList digits;
      int digit;
      for(digits = new IntList(); value != 0; value /= 100) {
         digit = value % 100;
         digits.add(digit);
      }

      return digits.toArray();
   }

   /**
    * Splits a decimal string into two-digit groups from the left, with a single leading digit when
    * the length is odd. "12345" gives [1, 23, 45], most significant first, the reverse of
    * toDigits' order.
    */
   public static int[] parseDigitPairs(String text) {
      IntList values = new IntList();
      int pos = 0;

      while(pos < text.length()) {
         if (text.length() % 2 == 1 && pos == 0) {
            values.add(ParseUtils.parseIntPart(text.substring(pos, pos + 1)));
            ++pos;
         } else {
            values.add(ParseUtils.parseIntPart(text.substring(pos, pos + 2)));
            pos += 2;
         }
      }

      return values.toArray();
   }

   public static int countDigits(int value) {
      // Recursion by division by 10: 0 gives 1, 1234 gives 4, and -12 gives 2.
      int rest = value / 10;
      return rest == 0 ? 1 : countDigits(rest) + 1;
   }

   /**
    * An exponent of 0 or less gives 1, and int overflow wraps.
    */
   public static int pow(int base, int exponent) {
      int result = 1;

      for(int i = 0; i < exponent; ++i) {
         result *= base;
      }

      return result;
   }

   public static int drawNumber(Graphics g, SpriteFrames frames, int[] digitFrames, int direction, int value, int x, int y) {
      return drawNumber(g, frames, digitFrames, direction, countDigits(value), value, x, y);
   }

   /**
    * Digits must be 0 to 9 to index digitFrames, and extra count adds leading zeros. With
    * direction 0 or more, digits go most significant first, each step being (frame width - 6) ×
    * direction. Example: 305, 16-pixel frames and direction 1 place digits at x, x+10 and x+20 and
    * return 20. A negative direction draws least significant first, stepping by full frame width.
    */
   public static int drawNumber(Graphics g, SpriteFrames frames, int[] digitFrames, int direction, int digitCount, int value, int x, int y) {
      int width = 0;
      int digit;
      int i;
      if (direction >= 0) {
         for(i = 0; i < digitCount; ++i) {
            digit = value % pow(10, digitCount - i) / pow(10, digitCount - i - 1);
            frames.drawFrame(g, digitFrames[digit], x + (frames.getWidth(digitFrames[digit]) - 6) * direction * i, y);
            if (i == digitCount - 1) {
               width = (frames.getWidth(digitFrames[digit]) - 6) * i;
            }
         }
      } else {
         for(i = 0; i < digitCount; ++i) {
            digit = value % pow(10, i + 1) / pow(10, i);
            frames.drawFrame(g, digitFrames[digit], x + frames.getWidth(digitFrames[digit]) * direction * i, y);
            if (i == digitCount - 1) {
               width = frames.getWidth(digitFrames[digit]) * i;
            }
         }
      }

      return width;
   }
}
