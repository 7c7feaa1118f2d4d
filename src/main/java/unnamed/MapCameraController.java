package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps a panel locked to the scene and clamps it between lowerBound and limit. In stage 4 the
 * bounds scroll back from LevelData.scrollOffset; in other stages limit grows onward from
 * LevelData.visibleEnd until the map end is reached.
 */
public class MapCameraController implements ScreenListener {
   private Element scene;
   private GridMap grid;
   private int offsetX;
   private int offsetY;
   /**
    * Static, so every controller instance shares the scroll state; the constructor clears it
    * again.
    */
   public static boolean initialized = false;
   public static boolean engaged = false;
   private int limit;
   /**
    * Static top scroll bound in pixels; 0 means no upper clamp beyond the map edge.
    */
   public static int lowerBound = 0;
   private Matrix startPoint = null;
   private Matrix currentPoint = null;

   public MapCameraController() {
      this(null, null, 0, 0);
   }

   public MapCameraController(Element scene, GridMap grid, int offsetX, int offsetY) {
      this.scene = scene;
      this.grid = grid;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      engaged = false;
      initialized = false;
      MapController.cutsceneActive = false;
   }

   public boolean isReady() {
      return false;
   }

   public void reset() {
      this.scene = null;
      this.grid = null;
   }

   /**
    * Called each step: follows the scene, advances the scroll state machine, clamps the panel,
    * then reports movement and moves the arrow marker.
    */
   public void attach(Panel panel) {
      // Saved before clamping so the direction of movement can be found at the end.
      int oldPos = FixedMath.roundFixed(panel.getPositionX());
      panel.setPosition(this.scene.getTransform().x + this.offsetX, 0, this.scene.getTransform().z + this.offsetY);
      int stage = ((LevelData)GameManager.getInstance().getEngine().rooms.getCurrent()).getId();
      if(stage == 4) {
         if(!engaged) {
            if(!initialized) {
               // Only taken from the grid the first time; afterwards limit keeps its scrolled
               // value across re-initialisation.
               this.limit = this.limit == 0?this.grid.getVertexSpan():this.limit;
               this.startPoint = new Matrix();
               this.startPoint.x = LevelData.scrollOffset;
               lowerBound = LevelData.scrollOffset * this.grid.getTileSize();
               initialized = true;
            }

            if(initialized && MapController.getCutsceneActive()) {
               engaged = true;
            }
         } else if(initialized) {
            this.currentPoint = new Matrix();
            this.grid.toTile(this.scene.getTransform(), this.currentPoint);
            // Scrolling only advances while the scene is within one column of the start column.
            if(this.currentPoint.x <= this.startPoint.x + 1) {
               GameManager.getInstance().getEngine().sceneRoot.getChildByName("_MAP").getChildByName("_MAPARROW").release();
               // Finished once limit is within three columns of the start column or lowerBound has
               // reached the map top.
               if(this.limit <= (this.startPoint.x + 3) * this.grid.getTileSize() || lowerBound <= 0) {
                  this.scene.setVisible(true);
                  initialized = false;
                  engaged = false;
                  MapController.cutsceneActive = false;
                  ((LevelData)GameManager.getInstance().getEngine().rooms.getCurrent()).updateFloorTiles();
                  if(LevelData.reachedEnd && LevelData.triggerFired) {
                     GameManager.getInstance().getEngine().state = 400;
                  }
               } else {
                  this.scene.setVisible(false);
                  // Moves a quarter tile per step, e.g. tile size 16 moves lowerBound up by 4
                  // pixels; limit then follows at the panel view width plus two tiles below it.
                  lowerBound -= this.grid.getTileSize() / 4;
                  this.limit = lowerBound + panel.getViewWidth() + this.grid.getTileSize() * 2;
               }
            }
         } else {
            // Outside an active scroll no upper clamp applies.
            lowerBound = 0;
         }
      } else if(!engaged) {
         if(!initialized) {
            this.startPoint = new Matrix();
            this.startPoint.x = LevelData.visibleEnd;
            // Starts two columns past visibleEnd, e.g. visibleEnd 10 with tile size 16 gives 192.
            this.limit = (LevelData.visibleEnd + 2) * this.grid.getTileSize();
            initialized = true;
         }

         if(initialized && MapController.getCutsceneActive()) {
            engaged = true;
         }
      } else if(initialized) {
         this.currentPoint = new Matrix();
         this.grid.toTile(this.scene.getTransform(), this.currentPoint);
         if(this.currentPoint.x >= this.startPoint.x) {
            GameManager.getInstance().getEngine().sceneRoot.getChildByName("_MAP").getChildByName("_MAPARROW").release();
            // Finished when lowerBound reaches two columns before the start column or limit
            // reaches the full map width.
            if(lowerBound >= (this.startPoint.x - 2) * this.grid.getTileSize() || this.limit >= this.grid.getVertexSpan()) {
               this.scene.setVisible(true);
               initialized = false;
               engaged = false;
               MapController.cutsceneActive = false;
               ((LevelData)GameManager.getInstance().getEngine().rooms.getCurrent()).updateFloorTiles();
               if(LevelData.reachedEnd && LevelData.triggerFired) {
                  GameManager.getInstance().getEngine().state = 400;
               }
            } else {
               this.scene.setVisible(false);
               // Grows by a fifth of a tile per step, with lowerBound trailing one panel view width
               // behind.
               this.limit += this.grid.getTileSize() / 5;
               lowerBound = this.limit - panel.getViewWidth();
            }
         }
      } else {
         // Outside an active scroll the whole map width is reachable.
         this.limit = this.grid.getVertexSpan();
      }

      // keep the panel inside the scroll limits and the map width
      if(stage == 4) {
         // The two-tile margin only applies when limit equals the full map width.
         if(FixedMath.roundFixed(panel.getPositionX()) + (panel.getViewWidth() >> 1) + this.grid.getTileSize() * (this.limit == this.grid.getVertexSpan()?2:0) > this.limit) {
            panel.setPositionX(FixedMath.toFixed(this.limit - (panel.getViewWidth() >> 1) - this.grid.getTileSize() * (this.limit == this.grid.getVertexSpan()?2:0)));
         }

         if(FixedMath.roundFixed(panel.getPositionX()) - this.grid.getTileSize() * 2 - (panel.getViewWidth() >> 1) < lowerBound) {
            panel.setPositionX(FixedMath.toFixed(lowerBound + this.grid.getTileSize() * 2 + (panel.getViewWidth() >> 1)));
         }
      } else {
         if(FixedMath.roundFixed(panel.getPositionX()) + (panel.getViewWidth() >> 1) + this.grid.getTileSize() * 2 > this.limit) {
            panel.setPositionX(FixedMath.toFixed(this.limit - (panel.getViewWidth() >> 1) - this.grid.getTileSize() * 2));
         }

         // A two-tile margin at the map top, one tile once a scroll bound is set.
         if(FixedMath.roundFixed(panel.getPositionX()) - this.grid.getTileSize() * (lowerBound == 0?2:1) - (panel.getViewWidth() >> 1) < lowerBound) {
            panel.setPositionX(FixedMath.toFixed(lowerBound + this.grid.getTileSize() * (lowerBound == 0?2:1) + (panel.getViewWidth() >> 1)));
         }
      }

      // Keeps the panel one tile inside the top and bottom map edges.
      if(FixedMath.roundFixed(panel.getPositionZ()) - this.grid.getTileSize() - (panel.getViewHeight() >> 1) < 0) {
         panel.setPositionZ(FixedMath.toFixed(this.grid.getTileSize() + (panel.getViewHeight() >> 1)));
      }

      if(FixedMath.roundFixed(panel.getPositionZ()) + (panel.getViewHeight() >> 1) + this.grid.getTileSize() > this.grid.getPixelHeight()) {
         panel.setPositionZ(FixedMath.toFixed(this.grid.getPixelHeight() - (panel.getViewHeight() >> 1) - this.grid.getTileSize()));
      }

      int newPos = FixedMath.roundFixed(panel.getPositionX());
      // -1 when moving right or standing still, 1 when moving left.
      int direction = -1;
      if(newPos < oldPos) {
         direction = -direction;
      }

      if(newPos != oldPos) {
         GameManager.getInstance().getEngine().scrollFarScene(direction);
      }

      Element arrow = GameManager.getInstance().getEngine().sceneRoot.getChildByName("_MAP").getChildByName("_MAPARROW");
      if(arrow.getChildCount() > 0) {
         if(stage == 4) {
            // The arrow sits near the panel's left edge in stage 4 and near its right edge
            // otherwise.
            arrow.getChild(0).getTransform().setPosition(panel.getPositionX() - FixedMath.toFixed(panel.getViewWidth() / 2 - 12), 0, FixedMath.toFixed(panel.getViewHeight() / 2));
         } else {
            arrow.getChild(0).getTransform().setPosition(panel.getPositionX() + FixedMath.toFixed(panel.getViewWidth() / 2 - 36), 0, FixedMath.toFixed(panel.getViewHeight() / 2));
         }
      }

   }

   public void draw(Graphics g, int x, int y, int width, int height) {
   }
}
