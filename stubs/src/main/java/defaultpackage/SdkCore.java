package defaultpackage;

/**
 * Stand-in for the placement ad SDK's core: nothing to prepare without the SDK.
 */
class SdkCore {

    private static final SdkCore INSTANCE = new SdkCore();

    static SdkCore getInstance() {
        return INSTANCE;
    }

    void prepare() {
    }
}
