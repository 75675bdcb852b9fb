/*
 * Background task that checks the ad request parameters in order: placement id, context, network
 * and optional permissions. It reports the first failure through params.onError and stops there;
 * only when every check passes does it prepare SdkCore and start the loader.
 */
package defaultpackage;

import android.text.TextUtils;

class PlacementLoadTask extends BackgroundTask {

    final AdRequestParams params;

    PlacementLoadTask(AdRequestParams params) {
        this.params = params;
    }

    @Override
    public void execute() {
        // validation
        do {
            // The do/while(false) wrapper lets each failed check break past the remaining checks
            // and the load, so exactly one error is reported.
            if (TextUtils.isEmpty(params.placementId)) {
                params.onError(AdErrors.INVALID_PARAMS.withMessage("The parameter PLACEMENT_ID is required"));
                break;
            }

            if (params.context == null) {
                params.onError(AdErrors.INVALID_PARAMS.withMessage("Context can not be null"));
                break;
            }

            // Must come after the null-context check, because the network and permission checks
            // both use the context.
            if (!NetworkUtil.isNetworkAvailable(params.context)) {
                params.onError(AdErrors.NETWORK_ERROR);
                break;
            }

            if (params.isPermissionRequired()) {
                if (!PermissionUtil.hasPermissions(params.context)) {
                    params.onError(AdErrors.PERMISSION_DENIED);
                    break;
                }
            }

            // The SDK core is prepared before the loader starts.
            SdkCore.getInstance().prepare();
            params.loader.load();
        } while (false);
    }
}
