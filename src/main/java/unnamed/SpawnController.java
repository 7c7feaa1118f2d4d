/*
 * Adds enemies to objectList over time, following a plan from setSpawnPlan and using spawn points
 * read from the LevelData in the constructor. On each onStep, the node counts children that are
 * not fly objects and acts by spawnMode, the first entry of the map's spawn types: it adds one
 * enemy, a whole wave or a top-up. spawnRemaining indexes the next id in spawnIds; the plan ends
 * when it reaches the array length, which finishSpawning forces. pause, or a plan with zero
 * spawns, stops spawning without moving the index.
 */
package unnamed;

public class SpawnController extends EmptyNode { 
        /**
         * Container for spawned enemies; children not named "__NAME_FLYOBJ" count as enemies
         * present.
         */
        private Element objectList;

        private Actor ownerSprite;
        /**
         * Ids in spawn order; null until setSpawnPlan gets a nonzero total, which isFinished
         * treats as finished.
         */
        private int[] spawnIds;
        /**
         * Index of the next id in spawnIds, and the number of enemies created so far.
         */
        private int spawnRemaining; 
        /**
         * Handed to elapsed in mode 3 as the spacing between single spawns.
         */
        private int maxActive; 
        /**
         * Non-fly children present when setSpawnPlan ran; the cap in mode 3 and the wave size in
         * modes 4, 7 and 8.
         */
        private int spawnMaxRemaining; 
        
        private int[] startYs; 
        private int[] startXs; 
        private int[] endYs; 
        private int[] endXs;
        private boolean paused;
        private boolean disabled;
        
        private int routeCount;
        
        /**
         * Same list as the map's spawn types: entry 0 picks spawnMode, and each point's entry
         * picks its side in modes 5 to 8.
         */
        private IntList mapObjects;
        
        private int spawnMode;
        
        /**
         * Point coordinates copied from the map, one per type entry; objCount 0 makes onStep do
         * nothing.
         */
        private int[] objXs;
        private int[] objYs;
        
        private int objCount;
        
        /**
         * spawnIds becoming null makes isFinished report true after release.
         */
        public void release() {
                super.release();
                
                this.objectList = null;
                this.ownerSprite = null;
                this.spawnIds = null;
                
        }

        public SpawnController(String aiTag, Element objectList, Actor ownerSprite, LevelData map) {
                super(aiTag);
                // elapsed() in onStep counts ticks only on a ticking node.
                super.setTicking(true);
                
                this.objectList = objectList;
                this.ownerSprite = ownerSprite;
                
                this.routeCount = map.getTimelineValue();
                
                // One start and end point per route, read from the map with 1-based ids.
                this.startYs = new int[routeCount];
                this.startXs = new int[routeCount];
                this.endYs = new int[routeCount];
                this.endXs = new int[routeCount];
                
                mapObjects = map.spawnTypes;
                
                if( map.spawnTypes != null )
                {
                	spawnMode = map.spawnTypes.get(0);
                	objCount = map.spawnTypes.size();
                	
                	objXs = new int[objCount];
                	objYs = new int[objCount];
                	
                	for(int i=0;i<objCount;i++)
	                {
	                	objXs[i] = map.spawnXs.get(i);
	                	objYs[i] = map.spawnYs.get(i);
	                }
                }
                else
                {
                	objCount = 0;
                	objXs = null;
                	objYs = null;
                }
                
                for(int i=0;i<routeCount;++i)
                {
                        Matrix pos = map.getRetreatPoint(i+1);
                        
                        // Groups as (state 1 and first route) or no retreat point; either case
                        // sets all four values of that route to -1.
                        if( map.getState() == 1 && i == 0 || pos == null )
                        {
                                startYs[i] = -1;
                                startXs[i] = -1;
                                endYs[i] = -1;
                                endXs[i] = -1;
                        }
                        else
                        {
                                startYs[i] = pos.y;
                                startXs[i] = pos.x;
                        
                                // The neighbour position is only read when a retreat point exists.
                                Matrix pos2 = map.getNeighborPosition(i+1);
                        
                                endYs[i] = pos2.y;
                                endXs[i] = pos2.x;
                        }
                        
                }
                
        }
        
        public void setSpawnPlan(int totalSpawns, int[] enemyIds, int activeMax) {
                
        	// A zero total sets disabled, so onStep returns at once.
        	if( totalSpawns == 0 )
        	{
        		disabled = true;
        		return;
        	}
        	
                int base = enemyIds.length;
                
                // The id list repeats totalSpawns times: ids {4, 9} with total 3 give {4, 9, 4, 9,
                // 4, 9}, six spawns.
                spawnIds = new int[totalSpawns * base];
                for(int i=0;i<spawnIds.length;i++)
                {
                        spawnIds[i] = enemyIds[ (i)%base ];
                }
                
                this.maxActive = activeMax;
                
                int flyObj = 0;
                int childCount = objectList.getChildCount();
                
                for(int i=0;i<childCount;++i)
                {
                	if( objectList.getChild(i).getName().equals("__NAME_FLYOBJ") )
                	{
                		flyObj += 1;
                	}
                }
                
                
                // Counted once here, so fly objects added later don't change the cap.
                spawnMaxRemaining = objectList.getChildCount() - flyObj;
        }

        public boolean isFinished()   {
                if( spawnIds == null ) return true;
                // Also true for an empty id list, where spawnIds has length 0.
                if( spawnRemaining == spawnIds.length ) return true;
                
                return false;
        }

        
        public void finishSpawning() {
                if( spawnIds == null ) return;

                // Marking every id used makes isFinished true and stops onStep before it spawns.
                spawnRemaining = spawnIds.length;
        }

        public void pause() {
                paused = true;
        }

        public void resume() {
                paused = false;
        }
        
        
        public int[] findNearest( int[] buf1, int[] buf2 )
        {
        	// Starts from point 0; only a strictly smaller distance replaces it, so ties keep the
        	// earlier point.
        	int[] nearest = new int[] {buf1[0], buf2[0] };
        	// buf1 sets the count, so buf2 must be at least as long and neither may be empty.
        	int size = buf1.length;
        	
        	Matrix playerPos = GameManager.getInstance().getEngine().getPlayer().getTransform();
        	// Points are compared on the ground plane: the first list gives x, y is 0, and the
        	// second list gives z.
        	Matrix testPos = new Matrix( FixedMath.toFixed(buf1[0]), 0, FixedMath.toFixed(buf2[0]) );
        	
        	// Squared distance keeps the order of true distance without a root; rounding only
        	// turns near-equal values into ties.
        	int minDist = FixedMath.roundFixed( Matrix.distanceSq( playerPos, testPos ) );
        	
	    	for(int i=0;i<size;++i)
	    	{
	    		 testPos = new Matrix( FixedMath.toFixed(buf1[i]), 0, FixedMath.toFixed(buf2[i]) );
	            	                	
	        	int dist = FixedMath.roundFixed( Matrix.distanceSq( playerPos, testPos ) );
	        	
	        	if( dist < minDist )
	        	{
	        		minDist = dist;
	        		
	        		nearest[0] = buf1[i];
		        	nearest[1] = buf2[i];
	        	}
	    	}
	    	
	    	return nearest;
        }
        
        public void onStep() {
                
                if( disabled || paused )
                {
                        return;
                }
                
                // Stops once every planned id is used or no plan exists.
                if( spawnIds == null || spawnRemaining == spawnIds.length )
                {
                        return;
                }
                
                if( objCount == 0 )
                {
                	return;
                }
                
                // ignore fly object
                int flyObj = 0;
                int count = objectList.getChildCount();
                for(int i=0;i<count;++i)
                {
                	if( objectList.getChild(i).getName().equals("__NAME_FLYOBJ") )
                	{
                		flyObj += 1;
                	}
                }
                
                // Taken once before spawning, so enemies added in this step don't change the
                // count.
                int totalEnemies = objectList.getChildCount() - flyObj;
                
                switch( spawnMode )
                {
                case 3:
                	
            		// Mode 3 adds at most one enemy per step, only below the cap and when elapsed
            		// allows it.
            		if( totalEnemies >= spawnMaxRemaining || !elapsed( maxActive, true ) )
                	{
                		break;
                	}
                	
                	Actor enemy = Actor.create(spawnIds[spawnRemaining], new NpcBrain(spawnIds[spawnRemaining]));
                
                    int[] point = findNearest(objXs, objYs);
                    
                	// The enemy starts at height -400 in fixed units, 18 into the nearest point on
                	// both ground axes; worldX and worldY below hold the same ground position.
                	enemy.getTransform().setPosition( FixedMath.toFixed( point[0] + 18), -FixedMath.toFixed( 400), FixedMath.toFixed( point[1] + 18) );
    				enemy.setTarget(ownerSprite);
                    
                    enemy.setEnabled(true);
                	enemy.setActive( true );
                		
                    ((NpcBrain)enemy.getController()).lock();
                		
                	// Added only after setup, so the next onStep counts it toward the cap.
                	objectList.addChild(enemy);
                	
                	enemy.worldX = FixedMath.toFixed( point[0] + 18);
                	enemy.worldY = FixedMath.toFixed( point[1] + 18);
                	
                	spawnRemaining += 1;
                	break;
                	
                case 4:
                	
                	// Mode 4 waits until no enemy remains, then releases a whole wave in one step.
                	if( totalEnemies > 0 )
                	{
                		break;
                	}
                	
                	for(int i=0;i<spawnMaxRemaining;++i)
                	{
                		// Once every id is used, the remaining passes of the loop do nothing.
                		if( !(spawnRemaining < spawnIds.length)) 
                		{
                			continue;
                		}
                		
                		enemy = Actor.create(spawnIds[spawnRemaining], new NpcBrain(spawnIds[spawnRemaining]));
                		
                		// Points are used in turn by spawnRemaining modulo objCount: with 3
                		// points, spawn 4 uses point 1.
                		enemy.getTransform().setPosition( FixedMath.toFixed( objXs[spawnRemaining%objCount] + 18), -FixedMath.toFixed( 400), FixedMath.toFixed( objYs[spawnRemaining%objCount] + 18 ) );
                        enemy.setTarget(ownerSprite);
                        enemy.setEnabled(true);
                        enemy.setActive(true);
                		
                        ((NpcBrain)enemy.getController()).lock();
                        
                        objectList.addChild(enemy);
                        enemy.worldX = FixedMath.toFixed( objXs[spawnRemaining%objCount] + 18);
                        enemy.worldY = FixedMath.toFixed( objYs[spawnRemaining%objCount] + 18);
                        
                        spawnRemaining += 1;
                	}
                	
            		break;
                	
                case 5:
                case 6:
                	
                	// Tops up whenever at most two enemies remain, adding spawnMaxRemaining minus
                	// the count: a cap of 5 with 2 present adds 3.
                	if( totalEnemies > 2 )
                	{
                		break;
                	}
                	
                	for(int i=0;i<spawnMaxRemaining-totalEnemies;++i)
                	{
                		if( !(spawnRemaining < spawnIds.length)) 
                		{
                			continue;
                		}
                		
                		int mapObj = mapObjects.get(spawnRemaining%objCount);
                		
                		enemy = Actor.create(spawnIds[spawnRemaining], new NpcBrain(spawnIds[spawnRemaining]));
            			
            			// A point of type 5 places the enemy 72 left of it, other types 108 (36 +
            			// 72) to the right, both at height 0.
            			if( mapObj == 5 )
            			{
            				enemy.getTransform().setPosition( FixedMath.toFixed( objXs[spawnRemaining%objCount] - 72), 0, FixedMath.toFixed( objYs[spawnRemaining%objCount] + 18 ) );
            			}
            			else
            			{
            				enemy.getTransform().setPosition( FixedMath.toFixed( objXs[spawnRemaining%objCount] + 36 + 72), 0, FixedMath.toFixed(objYs[spawnRemaining%objCount]  + 18));
            			}
                		
            			enemy.setTarget(ownerSprite);
            			
                        enemy.setEnabled(true);
                        enemy.setActive(true);
                		
                        ((NpcBrain)enemy.getController()).lock();
                		
            			objectList.addChild(enemy);
            			
            			enemy.worldX = FixedMath.toFixed( objXs[spawnRemaining%objCount] + 18);
            			enemy.worldY = FixedMath.toFixed( objYs[spawnRemaining%objCount] + 18);
            	        // moveToward is then given the point's centre (worldX, 0, worldY) with a
            	        // fixed-point 10.
            	        enemy.moveToward(FixedMath.toFixed(10), enemy.worldX, 0, enemy.worldY );
                		
                        spawnRemaining += 1;
                	}
                	
                	break;
                	
                case 7:
                case 8:
                	
                	// Modes 7 and 8 wait for an empty field and release spawnMaxRemaining enemies
                	// as mode 4 does, but place them at the side as modes 5 and 6 do, with type 7
                	// on the left.
                	if( totalEnemies > 0 )
                	{
                		break;
                	}
                	
                	for(int i=0;i<spawnMaxRemaining;++i)
                	{
                		if( !(spawnRemaining < spawnIds.length)) 
                		{
                			continue;
                		}
                		
                		int mapObj = mapObjects.get(spawnRemaining%objCount);
                		
                		enemy = Actor.create(spawnIds[spawnRemaining], new NpcBrain(spawnIds[spawnRemaining]));
            			
            			if( mapObj == 7 )
            			{
            				enemy.getTransform().setPosition( FixedMath.toFixed( objXs[spawnRemaining%objCount] - 72), 0, FixedMath.toFixed( objYs[spawnRemaining%objCount] + 18 ) );
            			}
            			else
            			{
            				enemy.getTransform().setPosition( FixedMath.toFixed( objXs[spawnRemaining%objCount] + 36 + 72), 0, FixedMath.toFixed( objYs[spawnRemaining%objCount] + 18 ) );
            			}
            			
            			enemy.setTarget(ownerSprite);
            			
                        enemy.setEnabled(true);
                        enemy.setActive(true);
                		
                        ((NpcBrain)enemy.getController()).lock();
                		
            			objectList.addChild(enemy);
            			
            			enemy.worldX = FixedMath.toFixed( objXs[spawnRemaining%objCount] + 18);
            			enemy.worldY = FixedMath.toFixed( objYs[spawnRemaining%objCount] + 18);
            	        enemy.moveToward(FixedMath.toFixed(10), enemy.worldX, 0, enemy.worldY );
                		
                        spawnRemaining += 1;
                	}
                	
                	break;
                	
                // Any other mode, including those below 3, spawns nothing.
                default:
                	
                }
        }
}
