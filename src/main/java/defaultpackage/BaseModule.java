package defaultpackage;

/**
 * Base of the modules ModuleHolder declares.
 */
class BaseModule {
}
