package plasma.vector.editor.stubs;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the store's billing service, which is not rebuilt here. It lists every asked id
 * with a price read from the id ("donate_005" costs 5.00 USD) but never takes a payment: a buy
 * request gets no BUY_INTENT, and there is nothing to consume.
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {
	public static final int BILLING_UNAVAILABLE = 3;
	public static final int ITEM_NOT_OWNED = 8;

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			int amount = Integer.parseInt(id.replaceAll("\\D", ""));
			try {
				details.add(new JSONObject().put("productId", id).put("title", "Donation " + amount)
						.put("price", amount + ".00 USD").toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return ITEM_NOT_OWNED;
	}
}
