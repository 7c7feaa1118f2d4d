package unnamed;

/**
 * Records recent key presses in a 16-slot ring that starts over instead of wrapping.
 */
public class InputRecorder extends KeyState {
   private int[] values;
   private int[] keys;
   private int count;
   private long startTime;
   private long timeout;

   public InputRecorder() {
      this(500);
   }

   public InputRecorder(int timeout) {
      this.values = new int[16];
      this.keys = new int[16];
      this.timeout = timeout;
   }

   public void resetHistory() {
      this.count = 0;
      this.startTime = System.currentTimeMillis();
   }

   public void press(int key, int value) {
      super.press(key, value);
      if (this.values != null) {
         // start over when the buffer is full or the timeout has passed
         if (this.count == this.values.length) {
            this.resetHistory();
         } else if (this.timeout != -1L && System.currentTimeMillis() - this.startTime > this.timeout) {
            this.resetHistory();
         }

         this.values[this.count] = value;
         this.keys[this.count++] = key;
      }
   }

   /**
    * How many presses of the game action value come right before the latest press, within the
    * current history; a history of FIRE, FIRE, '0' gives 2 for FIRE.
    */
   public int getRepeatCount(int value) {
      int repeats = 0;
      for(int i = this.count - 2; i >= 0 && this.values[i] == value; --i) {
         ++repeats;
      }

      return repeats;
   }
}
