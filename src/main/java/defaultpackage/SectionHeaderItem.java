package defaultpackage;

/**
 * A date section of the gallery grid: the label it shows and the key its item count is stored
 * under (the label itself unless given).
 */
public class SectionHeaderItem implements SeparatorData {
    private final String label;
    private final String title;
    private boolean checked;

    public SectionHeaderItem(String label) {
        this(label, label);
    }

    public SectionHeaderItem(String label, String title) {
        this.label = label;
        this.title = title;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
