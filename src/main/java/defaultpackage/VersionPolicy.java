package defaultpackage;

import freemarker.template.Version;

/**
 * Whether introspectors made for a template-engine version may be shared: from 2.3.21 on.
 */
final class VersionPolicy {

    static boolean isEnabledFor(Version version) {
        return version.intValue() >= 2003021;
    }
}
