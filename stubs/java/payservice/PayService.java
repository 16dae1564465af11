// Stand-in for the payment service: no billing here, so every order answers unpaid unless a test says otherwise.
package payservice;

public class PayService {
	private static volatile boolean paidForTest;

	public static String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={支付成功};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={未支付};result={" + orderInfo + "}";
	}

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static boolean isPaid(String result) {
		return result != null && result.contains("resultStatus={9000}");
	}
}
