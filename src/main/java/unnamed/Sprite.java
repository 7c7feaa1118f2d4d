/*
 * Wraps an AnimationPlayer built from either a Drawable source or a SpriteFrames set, and draws it
 * at the node's position shifted by its own x and y. It registers itself as a listener on the
 * player, and accept passes each value it receives to every Handler added through addListener.
 * update steps the player and turns the scene node off once the animation stops.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite implements Renderable, ValueSink, Drawable
{
  private AnimationPlayer animator;
  private int index;
  private int x;
  private int y;
  
  private ObjectList listeners;
  
  private boolean centered;
  private boolean mirrored;
  
  public Sprite(Drawable drawable)
  {
    this();
    animator.setSource(drawable);
  }
  
  public Sprite(SpriteFrames frame)
  {
    this();
    animator.setFrames(frame);
  }
  
  private Sprite()
  {
    animator = new AnimationPlayer();
    animator.addListener(this);
    
    listeners = new ObjectList();
    
    this.reset();
    
    centered = true;
    mirrored = false;
  }
  
  public Object getValue()
  {
    return animator.getSource();
  }
  
  public AnimationPlayer getAnimator()
  {
    return animator;
  }
  
  /**
   * Centered drawing subtracts half the player's offsets from the given point, then adds this.x,
   * or subtracts it when mirrored: with x 100, offsetX 40 and this.x 10 that gives 90, or 70 when
   * mirrored. Uncentered drawing ignores the given x and y.
   */
  public void render(Graphics g, int x, int y, int worldZ, Scene3 scene)
  {
    // The drawable faces the way the node is drawn, e.g. a hero's effect child like its hero.
    setFlip(scene.getFlip());
    if(centered)
    {
      if(mirrored)
      {
        animator.setPosition(x - (animator.getOffsetX() >> 1) - this.x, 
                             y - (animator.getOffsetY() >> 1) + this.y);
      }
      else
      {
        animator.setPosition(x - (animator.getOffsetX() >> 1) + this.x, 
                             y - (animator.getOffsetY() >> 1) + this.y);
      }
      
      animator.draw(g);
    }
    else 
    {
      animator.setPosition(this.x, this.y);
      animator.draw(g);
    }
  }
  
  public void setRepeatCount(int repeatCount)
  {
    animator.setRepeatCount(repeatCount);
  }
  
  public void setFlip(int flip)
  {
    animator.setFlip(flip);
  }
  
  /**
   * A stopped player disables the node and a playing one enables it; any other state leaves it as
   * is.
   */
  public void update(Scene3 scene)
  {
    animator.update();
    if(animator.isStopped()) scene.setEnabled(false);
    else if(animator.isPlaying()) scene.setEnabled(true);
  }
  
  public void reset()
  {
    animator.reset();
  }
  
  public void addListener(Handler handler)
  {
    if(listeners.contains(handler) == false)
    {
      listeners.add(handler);
    }
  }
  
  public void accept(Object obj)
  {
    for(int i = 0; i < listeners.size(); i++)
    {
      ((Handler)listeners.get(i)).handle(obj);
    }
  }
  
  public int frameCount()
  {
    return index;
  }

  public void drawFrame(Graphics g, int frame, int x, int y, int flip)
  {
  }

  public int getOffsetX(int index) 
  {
    return 0;
  }

  public int getOffsetY(int index) 
  {
    return 0;
  }
  
  
}
