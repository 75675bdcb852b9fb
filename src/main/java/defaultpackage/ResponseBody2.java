package defaultpackage;

/**
 * ResponseBody under the second name ResponseBodyImpl uses.
 */
public abstract class ResponseBody2 extends ResponseBody {
}
