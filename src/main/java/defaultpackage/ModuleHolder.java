/*
 * Groups empty BaseModule subclasses as static nested types; they add nothing beyond BaseModule.
 */
package defaultpackage;

class ModuleHolder {
    static class PrimaryModule extends BaseModule {
    }

    static class SecondaryModule extends BaseModule {
    }

    static class TertiaryModule extends BaseModule {
    }

    static class QuaternaryModule extends BaseModule {
    }

    static class QuinaryModule extends BaseModule {
    }

    static class SenaryModule extends BaseModule {
    }

    static class SeptenaryModule extends BaseModule {
    }

    static class OctonaryModule extends BaseModule {
    }

    static class NestedModuleHolder extends BaseModule {
        /**
         * Each NestedModuleHolder creates its own NestedModule when constructed and holds it
         * privately.
         */
        private final NestedModule nestedModule = new NestedModule();

        static class NestedModule extends BaseModule {
        }
    }
}
