// Stand-in for the game's billing SDK (the carrier/channel payment behind GameSDK.buyUseMoney, buyUseXuNi and
// showQuxiao), which cannot be had here. It keeps the orders it was asked for and answers every one unpaid;
// only a test's own call to setPaidForTest may make it answer paid.
package com.elmetia.stub.billing;

import java.util.ArrayList;
import java.util.List;

public final class Billing {
	/** One order and its answer. */
	public static final class Order {
		public final String product;
		public final int price;
		public final boolean paid;
		public final String message;

		Order(String product, int price, boolean paid, String message) {
			this.product = product;
			this.price = price;
			this.paid = paid;
			this.message = message;
		}
	}

	private static final List<Order> orders = new ArrayList<Order>();
	private static boolean paidForTest;

	private Billing() {
	}

	/** Only tests call this. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static synchronized Order purchase(String product, int price) {
		Order order = paidForTest ? new Order(product, price, true, "paid")
				: new Order(product, price, false, "no payment service is available");
		orders.add(order);
		return order;
	}

	/** The player cancelled paying (showQuxiao): an unpaid order with that reason. */
	public static synchronized Order cancel(int sign) {
		Order order = new Order("cancel:" + sign, 0, false, "payment cancelled");
		orders.add(order);
		return order;
	}

	public static synchronized List<Order> getOrders() {
		return new ArrayList<Order>(orders);
	}
}
