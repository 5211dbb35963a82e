/*
 * Stores the display option given at construction for a set of text labels.
 */
package gov.zenleza.trim.dave;

/**
 * The text labels of a plot or table: the display option they are made for.
 */
public class TextLabels {

    private String displayOption;

    public TextLabels(String displayOption) {
        this.displayOption = displayOption;
    }
}
