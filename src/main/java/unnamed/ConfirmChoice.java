/*
 * Holds, in static fields shared across the program, which choice index a two-button confirmation
 * counts as rejection and which as acceptance.
 */
package unnamed;

public class ConfirmChoice {
  private static int rejectIndex;
  private static int acceptIndex;

  private ConfirmChoice() {
  }

  public static int setRejectIndex(int index) {
	 return rejectIndex = index;
  }

  public static int setAcceptIndex(int index) {
	 return acceptIndex = index;
  }

  public static int getRejectIndex() {
	 return rejectIndex;
  }

  public static int getAcceptIndex() {
	 return acceptIndex;
  }
}
