/*
 * Product record that can be rebuilt from a JSON string, loaded from a cursor or id, or created
 * empty. `toString` shows the name plus the EAN in parentheses when there is one.
 */
package com.sydero.affmlight.model;

import android.content.Context;
import android.database.Cursor;

import com.sydero.affmlight.data.MProduct;
import com.sydero.affmlight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends MProduct
{
	/**
	 * Returns a product only when the JSON parses and gives a positive id and a non-empty name.
	 * Malformed JSON, a wrong field type, or a failed check all yield null.
	 */
	public static Product parse (Context context, String value)
	{
		try {
			JSONObject json = new JSONObject(value);
			Product product = new Product(json);
			if (product.getId() != null && product.getId() > 0L
				&& product.getName() != null && product.getName().length() > 0)
				return product;
		}
		catch (JSONException | ClassCastException ex) {
			Logger.error(Product.class.getCanonicalName(), ex.getMessage(), ex);
		}
		return null;
	}

	public Product (Context context, Cursor cursor) {
		super(cursor);
	}

	public Product (Context context, long id) {
		super(id);
	}

	private Product (JSONObject json) {
		super(json);
	}

	public Product (Context context) {}

	@Override
	public String toString ()
	{
		// For example, name "Bolt" with EAN "400" shows "Bolt (400)". A null or empty EAN shows
		// just "Bolt".
		return getName() + (getEAN() != null && getEAN().length() > 0
			? " (" + getEAN() + ")" : "");
	}
}
