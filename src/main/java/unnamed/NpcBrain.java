/*
 * Picks, once per call, what an NPC actor does next, using AI rows from the difficulty-specific
 * data tables. The constructor gathers the AI rows for the NPC kind. refreshFromUnit picks the row
 * whose HP band holds the actor's current HP percentage and rolls a starting state. onEvent then
 * runs one step of a four-state machine: state 0 idles or wanders, state 1 closes to a distance
 * window and uses an action, state 2 steps aside on z, and state 3 uses an action, after first
 * moving into range when subState is 4. The static fields are shared by every brain: playerNoticed
 * holds all of them until any one sees the player within 120 units, and leadUnit and assistUnit
 * keep the first actors found with attribute kinds 14 and 13.
 */
package unnamed;

public class NpcBrain implements Handler2 {
    /**
     * Current state read by onEvent's switch; onEvent handles only the values 0 to 3, and it is
     * set through setState so that planned is raised too.
     */
    public int state;
    /**
     * Mode within the state: in state 0, 0 rolls a new plan, 1 waits, 2/3/5/6 walk
     * left/right/up/down and 7 to 10 fire a single move; state 3 treats 4 as "move into range
     * first"; state 2 keeps its chosen direction here as 5 or 6.
     */
    public int subState;
    /**
     * While false, the next onEvent calls refreshFromUnit before deciding, so clearing it through
     * reset forces a fresh plan.
     */
    public boolean planned;
    public boolean locked;
    /**
     * Ticks spent on the current state-0 plan, checked against timer for waiting and against
     * holdFrames otherwise.
     */
    public int stepCount;
    /**
     * Zero-based action index from pickAction, kept until the action is used; -100 means none is
     * chosen yet.
     */
    public int targetIndex;
    /**
     * Counts onEvent decision passes since the last reset; at 100 a reset forces replanning.
     */
    public int idleTicks;
    /**
     * Set in state 3 when a wall lies 18 units ahead; while set, states 1 and 3 walk in the
     * direction held by facing instead of approaching.
     */
    public boolean blocked;
    /**
     * Direction to walk while blocked: 1 moves right and -1 moves left, always opposite to the way
     * the actor faced when it hit the wall.
     */
    public int facing;
    /**
     * In state 2, marks that the up/down direction has been chosen, so later ticks keep going the
     * same way instead of rolling again.
     */
    public boolean hasStruck;
    public int holdFrames;
    public int timer;
    /**
     * AI table rows for this NPC. Columns 1 and 2 bound an HP band, 3 and 5 are percent chances, 6
     * to 8 are state-0 weights, and 9 and 10 hold the paired action weights and one-based action
     * ids.
     */
    private ObjectList aiRows;
    /**
     * Index into aiRows used by every getter; it stays 0 until refreshFromUnit finds a matching HP
     * band.
     */
    private int rowIndex;
    /**
     * When raised, the next refreshFromUnit rolls the guard chance to enter state 3 and then
     * clears the flag.
     */
    public static boolean forceAttack = false;
    public static boolean playerNoticed;
    public static Actor leadUnit;
    public static Actor assistUnit;
    
    public NpcBrain(final int kind) {
        this.aiRows = new ObjectList();
        this.state = 0;
        final String[][] npcTable = GameResources.getTextTable("NPC");
        String tableKey = "";
        // Difficulty 0, 1 and 2 select the E, N and H variants of the attribute table.
        switch (Config.difficulty) {
            case 0: {
                tableKey = "NPC_ATTR_E";
                break;
            }
            case 1: {
                tableKey = "NPC_ATTR_N";
                break;
            }
            case 2: {
                tableKey = "NPC_ATTR_H";
                break;
            }
        }
        final int[][] attrs = GameResources.getIntTable(tableKey);
        String aiTableKey = "";
        switch (Config.difficulty) {
            case 0: {
                aiTableKey = "NPC_AI_E";
                break;
            }
            case 1: {
                aiTableKey = "NPC_AI_N";
                break;
            }
            case 2: {
                aiTableKey = "NPC_AI_H";
                break;
            }
        }
        final String[][] aiTable = GameResources.getTextTable(aiTableKey);
        // Column 1 of the NPC row gives the attribute row for this kind, and column 9 of that row
        // is the packed AI reference.
        int aiRef = attrs[ParseUtils.parseIntPart(npcTable[kind][1])][9];
        // the AI reference packs one-based row numbers two decimal digits at a time
        while (aiRef != 0) {
            // For example, a reference of 305 first adds AI row 5 (index 4) and then row 3 (index
            // 2), so the low digits come first in aiRows.
            final int rowId = aiRef % 100;
            this.aiRows.add(aiTable[rowId - 1]);
            aiRef /= 100;
        }
        this.planned = false;
        this.locked = false;
        this.blocked = false;
        this.subState = 0;
        this.stepCount = 0;
        this.idleTicks = 0;
        // -100 marks that no action is chosen yet; pickAction runs on first use.
        this.targetIndex = -100;
    }
    
    /**
     * Returns a zero-based action index chosen at random by weight from the current AI row. A
     * filter of 0 keeps only kind-0 actions, 1 keeps only kind-1 actions and 2 keeps all of them.
     * If the filter leaves nothing, the roll falls back to every action.
     */
    private int pickAction(final Actor self, final int filter) {
        final String[] row = (String[])this.aiRows.get(this.rowIndex);
        // weights[i] belongs to actions[i] by position, so both columns must list the same number
        // of pairs.
        final int[] weights = CombatUtil.parseDigitPairs(row[9]);
        int[] actions = CombatUtil.parseDigitPairs(row[10]);
        int kind2 = -1;
        // Kinds 500 to 502 skip the attribute lookup, so kind2 stays -1 and never matches the
        // special cases below.
        if (self.kind != 500 && self.kind != 501 && self.kind != 502) {
            final String[][] npcTable = GameResources.getTextTable("NPC");
            String tableKey = "";
            switch (Config.difficulty) {
                case 0: {
                    tableKey = "NPC_ATTR_E";
                    break;
                }
                case 1: {
                    tableKey = "NPC_ATTR_N";
                    break;
                }
                case 2: {
                    tableKey = "NPC_ATTR_H";
                    break;
                }
            }
            kind2 = GameResources.getIntTable(tableKey)[ParseUtils.parseIntPart(npcTable[self.kind][1])][0];
        }
        // An attribute kind 14 NPC with five actions loses the fifth action while no assist unit
        // is registered.
        if (kind2 == 14 && actions.length == 5 && NpcBrain.assistUnit == null) {
            actions = new int[] { actions[0], actions[1], actions[2], actions[3] };
        }
        final IntList candidates = new IntList();
        for (int i = 0; i < actions.length; ++i) {
            // An action whose kind lookup throws is left out of the candidates instead of failing
            // the whole pick.
            try {
                if (filter == 0) {
                    if (this.getActionKind(actions[i] - 1) == 0) {
                        candidates.add(i);
                    }
                }
                else if (filter == 1) {
                    if (this.getActionKind(actions[i] - 1) == 1) {
                        candidates.add(i);
                    }
                }
                else if (filter == 2) {
                    candidates.add(i);
                }
            }
            catch (Exception ex) {}
        }
        int totalW = 0;
        if (candidates.size() == 0) {
            for (int j = 0; j < weights.length; ++j) {
                totalW += weights[j];
            }
            // Weighted roll: with weights 20, 30 and 50 a pivot of 35 skips the first band (0 to
            // 19) and lands in 20 to 49, so index 1 is chosen.
            final int pivot = GameEngine.randomInt(0, totalW);
            int resultIdx = -1;
            int accum = 0;
            for (int k = 0; k < weights.length; ++k) {
                if (accum <= pivot && pivot < accum + weights[k]) {
                    resultIdx = k;
                    break;
                }
                accum += weights[k];
            }
            // A pivot that falls past every band, or a total weight of zero, takes the first
            // action.
            if (resultIdx == -1) {
                resultIdx = 0;
            }
            // Action ids in the table are one-based, so one is subtracted to get the index used by
            // useAction and getActionKind.
            return actions[resultIdx] - 1;
        }
        final int[] candidateWeights = new int[candidates.size()];
        for (int j = 0; j < candidateWeights.length; ++j) {
            // candidateWeights[j] is the weight of the action at position candidates.get(j), so
            // the roll below sees only the filtered actions.
            candidateWeights[j] = weights[candidates.get(j)];
        }
        for (int j = 0; j < candidateWeights.length; ++j) {
            totalW += candidateWeights[j];
        }
        final int pivot = GameEngine.randomInt(0, totalW);
        int resultIdx = -1;
        int accum = 0;
        for (int k = 0; k < candidateWeights.length; ++k) {
            if (accum <= pivot && pivot < accum + candidateWeights[k]) {
                // The position k in the filtered list is mapped back to the action's place in the
                // full list.
                resultIdx = candidates.get(k);
                break;
            }
            accum += candidateWeights[k];
        }
        if (resultIdx == -1) {
            resultIdx = 0;
        }
        return actions[resultIdx] - 1;
    }
    
    /**
     * Percent chance, from column 3 of the current row, that refreshFromUnit starts a special
     * action (state 3, subState 4).
     */
    public int getSpecialChance() {
        return ParseUtils.parseIntPart(((String[])this.aiRows.get(this.rowIndex))[3]);
    }
    
    /**
     * Percent chance, from column 5, that a forced attack enters state 3 directly.
     */
    public int getGuardChance() {
        return ParseUtils.parseIntPart(((String[])this.aiRows.get(this.rowIndex))[5]);
    }
    
    /**
     * Weights at columns 6 to 8 split the state-0 roll of 1 to 100 into attack, idle and wander
     * bands, in that order.
     */
    public int getAttackWeight() {
        return ParseUtils.parseIntPart(((String[])this.aiRows.get(this.rowIndex))[6]);
    }
    
    public int getIdleWeight() {
        return ParseUtils.parseIntPart(((String[])this.aiRows.get(this.rowIndex))[7]);
    }
    
    public int getWanderWeight() {
        return ParseUtils.parseIntPart(((String[])this.aiRows.get(this.rowIndex))[8]);
    }
    
    /**
     * Reads column 1 of the NPC_ACTION row; only a value of 1 gives kind 1 (the long window, 54 to
     * 120), and any other value is treated as kind 0 (the short window).
     */
    public int getActionKind(final int actionIdx) {
        final String[][] table = GameResources.getTextTable("NPC_ACTION");
        switch (ParseUtils.parseIntPart(table[actionIdx][1])) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Picks the AI row for the actor's current HP and rolls the state the next plan starts in. It
     * also registers the lead and assist actors.
     */
    public void refreshFromUnit(final Actor self) {
        self.refreshState();
        // Integer percent: 45 of 90 HP gives 50, which matches a row with hi 50 and lo 25, because
        // the band excludes lo and includes hi. If no row matches, rowIndex keeps its previous
        // value.
        final int hpPct = self.hp * 100 / self.maxHp;
        for (int k = 0; k < this.aiRows.size(); ++k) {
            final String[] row = (String[])this.aiRows.get(k);
            final int hi = ParseUtils.parseIntPart(row[1]);
            final int lo = ParseUtils.parseIntPart(row[2]);
            if (hpPct <= hi && hpPct > lo) {
                this.rowIndex = k;
                break;
            }
        }
        int kind2 = -1;
        if (self.kind != 500 && self.kind != 501 && self.kind != 502) {
            final String[][] npcTable = GameResources.getTextTable("NPC");
            String tableKey = "";
            switch (Config.difficulty) {
                case 0: {
                    tableKey = "NPC_ATTR_E";
                    break;
                }
                case 1: {
                    tableKey = "NPC_ATTR_N";
                    break;
                }
                case 2: {
                    tableKey = "NPC_ATTR_H";
                    break;
                }
            }
            kind2 = GameResources.getIntTable(tableKey)[ParseUtils.parseIntPart(npcTable[self.kind][1])][0];
        }
        // Only the first actor of each kind is kept; nothing here clears these statics.
        if (NpcBrain.leadUnit == null && kind2 == 14) {
            NpcBrain.leadUnit = self;
        }
        if (NpcBrain.assistUnit == null && kind2 == 13) {
            NpcBrain.assistUnit = self;
        }
        // If the guard roll fails, setState is not called, so planned stays false and the next
        // onEvent calls this method again.
        if (NpcBrain.forceAttack) {
            if (GameEngine.randomInt(1, 101) <= this.getGuardChance()) {
                this.subState = 0;
                this.setState(3);
            }
            NpcBrain.forceAttack = false;
        }
        else if (GameEngine.randomInt(1, 101) <= this.getSpecialChance()) {
            // subState 4 makes state 3 walk into the action's range before using it.
            this.subState = 4;
            this.setState(3);
        }
        else {
            this.subState = 0;
            this.setState(0);
        }
        // Clears wall avoidance and the state-2 direction choice so the new plan starts fresh.
        this.blocked = false;
        this.hasStruck = false;
    }
    
    @Override
    public void onEvent(final Actor self) {
        final Actor foe = self.getTarget();
        // Once any brain sees the target within 120 horizontal units, the shared flag wakes every
        // brain; nothing here sets it back to false.
        if (!NpcBrain.playerNoticed && Math.abs(FixedMath.roundFixed(foe.getWorkTransform().x - self.getWorkTransform().x)) < 120) {
            NpcBrain.playerNoticed = true;
        }
        if (!NpcBrain.playerNoticed) {
            return;
        }
        if (!self.isActive()) {
            return;
        }
        // lock stops all planning and movement here until unlock, even after the player is
        // noticed.
        if (this.locked) {
            return;
        }
        // Decisions are made only while the actor's current action index is 0 or 1; any other
        // current action makes this call return.
        if (self.getActions().getCurrentIndex() != 0 && self.getActions().getCurrentIndex() != 1) {
            return;
        }
        if (!this.planned) {
            this.refreshFromUnit(self);
        }
        final GridMap map = ((LevelData)GameManager.getInstance().getEngine().getRooms().getCurrent()).getTileGrid();
        int kind2 = -1;
        if (self.kind != 500 && self.kind != 501 && self.kind != 502) {
            final String[][] npcTable = GameResources.getTextTable("NPC");
            String tableKey = "";
            switch (Config.difficulty) {
                case 0: {
                    tableKey = "NPC_ATTR_E";
                    break;
                }
                case 1: {
                    tableKey = "NPC_ATTR_N";
                    break;
                }
                case 2: {
                    tableKey = "NPC_ATTR_H";
                    break;
                }
            }
            kind2 = GameResources.getIntTable(tableKey)[ParseUtils.parseIntPart(npcTable[self.kind][1])][0];
        }
    decision:
        switch (this.getState()) {
            case 0: {
                switch (this.subState) {
                    case 0: {
                        final int weightAttack = this.getAttackWeight();
                        final int weightIdle = this.getIdleWeight();
                        final int weightWander = this.getWanderWeight();
                        final int total = weightAttack + weightIdle + weightWander;
                        // For example, with weights 30, 20 and 40, a roll of 45 falls in 31 to 50
                        // and chooses waiting. A roll of 95 matches no band, so subState stays 0
                        // and the next tick rolls again.
                        final int roll = GameEngine.randomInt(1, 101);
                        if (roll >= 1 && roll <= weightAttack) {
                            // Leaves the state-0 step count below, whose limit would drop the
                            // new plan at once.
                            this.setState(1);
                            break decision;
                        }
                        if (roll >= weightAttack + 1 && roll <= weightAttack + weightIdle) {
                            this.subState = 1;
                            this.timer = GameEngine.randomInt(10, 51);
                            break;
                        }
                        if (roll >= weightAttack + weightIdle + 1 && roll <= total) {
                            // Picks one of four directions. A step is taken only if the tile 18
                            // units that way is free, but the walk mode is set either way and is
                            // retried each tick.
                            final int num = GameEngine.randomInt(1, 5);
                            switch (num) {
                                case 1: {
                                    if (!map.isBlockedAt(self.getTransform().x - FixedMath.toFixed(18), self.getTransform().y, self.getTransform().z)) {
                                        self.moveLeft();
                                    }
                                    this.subState = 2;
                                    this.holdFrames = GameEngine.randomInt(5, 16);
                                    break;
                                }
                                case 2: {
                                    if (!map.isBlockedAt(self.getTransform().x + FixedMath.toFixed(18), self.getTransform().y, self.getTransform().z)) {
                                        self.moveRight();
                                    }
                                    this.subState = 3;
                                    this.holdFrames = GameEngine.randomInt(5, 16);
                                    break;
                                }
                                case 3: {
                                    if (!map.isBlockedAt(self.getTransform().x, self.getTransform().y, self.getTransform().z - FixedMath.toFixed(18))) {
                                        self.moveUp();
                                    }
                                    this.subState = 5;
                                    this.holdFrames = GameEngine.randomInt(5, 16);
                                    break;
                                }
                                case 4: {
                                    if (!map.isBlockedAt(self.getTransform().x, self.getTransform().y, self.getTransform().z + FixedMath.toFixed(18))) {
                                        self.moveDown();
                                    }
                                    this.subState = 6;
                                    this.holdFrames = GameEngine.randomInt(5, 16);
                                    break;
                                }
                            }
                            break;
                        }
                        break;
                    }
                    case 1: {
                        break;
                    }
                    case 2: {
                        if (!map.isBlockedAt(self.getTransform().x - FixedMath.toFixed(18), self.getTransform().y, self.getTransform().z)) {
                            self.moveLeft();
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (!map.isBlockedAt(self.getTransform().x + FixedMath.toFixed(18), self.getTransform().y, self.getTransform().z)) {
                            self.moveRight();
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (!map.isBlockedAt(self.getTransform().x, self.getTransform().y, self.getTransform().z - FixedMath.toFixed(18))) {
                            self.moveUp();
                            break;
                        }
                        break;
                    }
                    case 6: {
                        if (!map.isBlockedAt(self.getTransform().x, self.getTransform().y, self.getTransform().z + FixedMath.toFixed(18))) {
                            self.moveDown();
                            break;
                        }
                        break;
                    }
                    case 7: {
                        self.strikeHigh();
                        break;
                    }
                    case 8: {
                        self.strikeLow();
                        break;
                    }
                    case 9: {
                        self.kick();
                        break;
                    }
                    case 10: {
                        self.block();
                        break;
                    }
                }
                // The count rises on every state-0 tick. When it reaches the limit, reset clears
                // planned, so the next call to refreshFromUnit picks a new row and state.
                ++this.stepCount;
                int limit;
                if (this.subState == 1) {
                    limit = this.timer;
                }
                else {
                    limit = this.holdFrames;
                }
                if (this.stepCount >= limit) {
                    this.subState = 0;
                    this.stepCount = 0;
                    this.reset();
                    break;
                }
                break;
            }
            case 1: {
                // The action is chosen once and kept across ticks until it is used, so the
                // distance window below stays the same while the actor approaches.
                if (this.targetIndex == -100) {
                    this.targetIndex = this.pickAction(self, 2);
                }
                int minDist = 0;
                int maxDist = 0;
                // Kind-0 actions fire at 30 to 48 units of horizontal distance (6 to 24 for
                // attribute kind 10), and kind-1 actions fire at 54 to 120.
                switch (this.getActionKind(this.targetIndex)) {
                    case 0: {
                        minDist = 30;
                        maxDist = 48;
                        if (kind2 == 10) {
                            minDist = 6;
                            maxDist = 24;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        minDist = 54;
                        maxDist = 120;
                        break;
                    }
                }
                final int deltaX = FixedMath.roundFixed(foe.getWorkTransform().x - self.getWorkTransform().x);
                final int absDx = Math.abs(deltaX);
                // The action fires only inside the window, and only while the target cannot reach
                // this actor unless it is blocked. It also needs z within the actor's reach, and
                // otherwise chaseTarget lines up z first.
                if (absDx >= minDist && absDx < maxDist && (!foe.canReach(self) || this.blocked)) {
                    if (self.getTransform().z >= foe.getTransform().z - self.getReach() && self.getTransform().z <= foe.getTransform().z + self.getReach()) {
                        self.refreshState();
                        self.useAction(this.targetIndex);
                        this.targetIndex = -100;
                        break;
                    }
                    this.chaseTarget(self);
                    break;
                }
                else {
                    if (this.blocked) {
                        if (this.facing == 1) {
                            self.moveRight();
                            break;
                        }
                        if (this.facing == -1) {
                            self.moveLeft();
                            break;
                        }
                        break;
                    }
                    else {
                        // Probes 18 units ahead in the facing direction; a wall switches the actor
                        // to state 3 and its move-into-range mode.
                        int probe = (self.getFacing() == 1) ? FixedMath.toFixed(18) : (-FixedMath.toFixed(18));
                        if (map.isBlockedAt(self.getTransform().x + probe, self.getTransform().y, self.getTransform().z)) {
                            this.subState = 4;
                            this.setState(3);
                            break;
                        }
                        // While the target can reach it, the actor walks toward the target instead
                        // of keeping its distance.
                        if (foe.canReach(self)) {
                            if (deltaX >= 0) {
                                self.moveRight();
                                break;
                            }
                            self.moveLeft();
                            break;
                        }
                        else {
                            this.approachOrRetreat(self, minDist, maxDist);
                            break;
                        }
                    }
                }
            }
            case 2: {
                // While within 9 units of the target on z, the actor steps up or down. The first
                // tick picks the direction 50/50 and later ticks keep it through hasStruck.
                if (self.getTransform().z >= foe.getTransform().z - FixedMath.toFixed(9) && self.getTransform().z <= foe.getTransform().z + FixedMath.toFixed(9)) {
                    if (this.hasStruck) {
                        if (this.subState == 5) {
                            self.moveUp();
                            break;
                        }
                        self.moveDown();
                        break;
                    }
                    final int strikeChance = GameEngine.randomInt(1, 101);
                    if (strikeChance >= 0 && strikeChance <= 50) {
                        self.moveUp();
                        this.subState = 5;
                    }
                    else if (strikeChance >= 51 && strikeChance <= 100) {
                        self.moveDown();
                        this.subState = 6;
                    }
                    this.hasStruck = true;
                    break;
                }
                // Once clear of the target's z band, the roll sends 1 to 25 to state 3, 26 to 75
                // to state 1 and 76 to 100 to state 0. subState is left as it was.
                final int attackChance = GameEngine.randomInt(1, 101);
                if (attackChance >= 0 && attackChance <= 25) {
                    this.setState(3);
                    break;
                }
                if (attackChance >= 26 && attackChance <= 75) {
                    this.setState(1);
                    break;
                }
                if (attackChance >= 76 && attackChance <= 100) {
                    this.setState(0);
                }
                break;
            }
            case 3: {
                if (this.targetIndex == -100) {
                    this.targetIndex = this.pickAction(self, 2);
                }
                // In subState 4 the same windows as state 1 apply, but with no canReach condition.
                // A wall ahead reverses the walk direction through blocked and facing instead of
                // changing state.
                if (this.subState == 4) {
                    int minDist = 0;
                    int maxDist = 0;
                    final int deltaX2 = FixedMath.roundFixed(foe.getWorkTransform().x - self.getWorkTransform().x);
                    final int absDx2 = Math.abs(deltaX2);
                    switch (this.getActionKind(this.targetIndex)) {
                        case 0: {
                            minDist = 30;
                            maxDist = 48;
                            if (kind2 == 10) {
                                minDist = 6;
                                maxDist = 24;
                            }
                            if (absDx2 >= minDist && absDx2 < maxDist) {
                                if (self.getTransform().z >= foe.getTransform().z - self.getReach() && self.getTransform().z <= foe.getTransform().z + self.getReach()) {
                                    self.refreshState();
                                    self.useAction(this.targetIndex);
                                    this.targetIndex = -100;
                                    break decision;
                                }
                                this.chaseTarget(self);
                                break decision;
                            }
                            else {
                                if (this.blocked) {
                                    if (this.facing == 1) {
                                        self.moveRight();
                                        break decision;
                                    }
                                    if (this.facing == -1) {
                                        self.moveLeft();
                                        break decision;
                                    }
                                    break decision;
                                }
                                else {
                                    int probe2 = (self.getFacing() == 1) ? FixedMath.toFixed(18) : (-FixedMath.toFixed(18));
                                    if (map.isBlockedAt(self.getTransform().x + probe2, self.getTransform().y, self.getTransform().z)) {
                                        this.blocked = true;
                                        this.facing = ((self.getFacing() == 1) ? -1 : 1);
                                        break decision;
                                    }
                                    this.approachOrRetreat(self, minDist, maxDist);
                                    break decision;
                                }
                            }
                        }
                        case 1: {
                            minDist = 54;
                            maxDist = 120;
                            if (absDx2 >= minDist && absDx2 < maxDist) {
                                if (self.getTransform().z >= foe.getTransform().z - self.getReach() && self.getTransform().z <= foe.getTransform().z + self.getReach()) {
                                    self.refreshState();
                                    self.useAction(this.targetIndex);
                                    this.targetIndex = -100;
                                    break decision;
                                }
                                this.chaseTarget(self);
                                break decision;
                            }
                            else {
                                if (this.blocked) {
                                    if (this.facing == 1) {
                                        self.moveRight();
                                        break decision;
                                    }
                                    if (this.facing == -1) {
                                        self.moveLeft();
                                        break decision;
                                    }
                                    break decision;
                                }
                                else {
                                    int probe2 = (self.getFacing() == 1) ? FixedMath.toFixed(18) : (-FixedMath.toFixed(18));
                                    if (map.isBlockedAt(self.getTransform().x + probe2, self.getTransform().y, self.getTransform().z)) {
                                        this.blocked = true;
                                        this.facing = ((self.getFacing() == 1) ? -1 : 1);
                                        break decision;
                                    }
                                    this.approachOrRetreat(self, minDist, maxDist);
                                    break decision;
                                }
                            }
                        }
                    }
                    break;
                }
                // Any other subState uses the chosen action at once, whatever the distance.
                self.refreshState();
                self.useAction(this.targetIndex);
                this.targetIndex = -100;
                break;
            }
        }
        // This also counts ticks in which a plan is still running, so a plan that never finishes
        // is dropped after 100 decision passes.
        ++this.idleTicks;
        if (this.idleTicks >= 100) {
            this.reset();
        }
    }
    
    /**
     * Also marks the plan as made, so onEvent does not rerun refreshFromUnit.
     */
    public void setState(final int s) {
        this.state = s;
        this.planned = true;
    }
    
    public int getState() {
        return this.state;
    }
    
    /**
     * Leaves state and subState alone. Only the next onEvent, through refreshFromUnit, replaces
     * them.
     */
    public void reset() {
        this.planned = false;
        this.targetIndex = -100;
        this.idleTicks = 0;
    }
    
    public void lock() {
        this.locked = true;
    }
    
    public void unlock() {
        this.locked = false;
    }
    
    /**
     * Keeps the horizontal distance inside the range from min up to but not including max, moving
     * away when too close and toward the target when too far. With min 30 and max 48, a target 20
     * units to the right makes the actor move left, one 60 units right makes it move right, and
     * one 40 units right leaves it still. At zero distance it walks the way it faces.
     */
    public void approachOrRetreat(final Actor self, final int min, final int max) {
        final int deltaX = FixedMath.roundFixed(self.getTarget().getWorkTransform().x - self.getWorkTransform().x);
        if (deltaX == 0) {
            if (self.getFacing() == 1) {
                self.moveRight();
            }
            else {
                self.moveLeft();
            }
        }
        else if (deltaX > 0 && deltaX < min) {
            self.moveLeft();
        }
        else if (deltaX > 0 && deltaX >= max) {
            self.moveRight();
        }
        else if (deltaX < 0 && -deltaX < min) {
            self.moveRight();
        }
        else if (deltaX < 0 && -deltaX >= max) {
            self.moveLeft();
        }
    }
    
    /**
     * Closes the z gap to the target, moving down when the target's z is greater or equal and up
     * otherwise. If the tile 18 units that way is blocked, it steps sideways toward the target on
     * x instead and records the walk direction in subState.
     */
    public void chaseTarget(final Actor self) {
        final Node foe = self.getTarget();
        if (foe == null) {
            return;
        }
        final int deltaZ = foe.getWorkTransform().z - self.getWorkTransform().z;
        final int deltaX = FixedMath.roundFixed(foe.getWorkTransform().x - self.getWorkTransform().x);
        final GridMap map = ((LevelData)GameManager.getInstance().getEngine().getRooms().getCurrent()).getTileGrid();
        if (deltaZ >= 0) {
            if (map.isBlockedAt(self.getTransform().x, self.getTransform().y, self.getTransform().z + FixedMath.toFixed(18))) {
                if (deltaX == 0) {
                    if (self.getFacing() == 1) {
                        self.moveRight();
                    }
                    else {
                        self.moveLeft();
                    }
                }
                else if (deltaX < 0) {
                    this.subState = 2;
                    self.moveLeft();
                }
                else if (deltaX > 0) {
                    this.subState = 3;
                    self.moveRight();
                }
            }
            else {
                self.moveDown();
            }
        }
        else if (map.isBlockedAt(self.getTransform().x, self.getTransform().y, self.getTransform().z - FixedMath.toFixed(18))) {
            if (deltaX == 0) {
                if (self.getFacing() == 1) {
                    self.moveRight();
                }
                else {
                    self.moveLeft();
                }
            }
            else if (deltaX < 0) {
                this.subState = 2;
                self.moveLeft();
            }
            else if (deltaX > 0) {
                this.subState = 3;
                self.moveRight();
            }
        }
        else {
            self.moveUp();
        }
    }
}
