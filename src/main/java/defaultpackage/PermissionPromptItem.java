package defaultpackage;

/**
 * A row of the home feed asking for a permission: type 1 storage, type 2 drawing over other apps.
 * The feed drops the row once the permission is granted.
 */
public class PermissionPromptItem implements ListItem {
    private final int type;

    public PermissionPromptItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public Object getData() {
        return type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
