/*
 * Holds the choice index a choice dialog starts with, read through getDefaultChoice.
 */
package unnamed;

public class ChoiceDefaults
{
    private static int defaultChoice = 0;
    private static int fallbackChoice = 1;

    public static int getDefaultChoice()
    {
        return ChoiceDefaults.defaultChoice;
    }
}
