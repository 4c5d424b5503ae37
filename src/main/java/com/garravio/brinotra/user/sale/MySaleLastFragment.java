/*
 * Supplies 3 from getType, so the inherited list logic runs unchanged with that value.
 */
package com.garravio.brinotra.user.sale;

/**
 * 特卖订单：历史订单（t = 3），与已付款列表相同，只是类型不同
 */
public class MySaleLastFragment extends MySaleAlreadyFragment {

	@Override
	protected int getType() {
		return 3;
	}
}
