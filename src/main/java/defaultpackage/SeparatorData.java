package defaultpackage;

/** What a gallery section header row draws: its label and whether the whole section is checked. */
public interface SeparatorData {
    String getLabel();

    boolean isChecked();
}
