/*
 * Callback pair for a product-list load: the list on success, otherwise a bare error signal.
 */
package com.talvetor.hangapp.UI.ayudas;

import com.talvetor.hangapp.mData.Product;

import java.util.List;

public interface FavoritosCallback {
    public void onSuccess(List<Product> listaProductos);
    public void onError();
}
