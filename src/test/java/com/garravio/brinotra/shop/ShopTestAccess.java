/*
 * Exposes ShopTest's package-private list and details steps as public methods that delegate
 * unchanged, so tests in other packages can reuse them.
 */
package com.garravio.brinotra.shop;

/** The shop list steps for the comment and search tests of other packages. */
public final class ShopTestAccess {

    private ShopTestAccess() {
    }

    public static ShopListActivityV2 shops(int user) throws Exception {
        return ShopTest.shops(user);
    }

    public static ShopDetailsActivity_v2 details(ShopListActivityV2 a, int i, String name) throws Exception {
        return ShopTest.details(a, i, name);
    }

    public static int rows(ShopListActivityV2 a) {
        return ShopTest.rows(a);
    }
}
