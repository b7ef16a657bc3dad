/*
 * Per-cell state kept as a view tag. index defaults to -1 and every flag defaults to false.
 */
package com.quavetia.app.daiemoticon;

final class ItemTag {
    int index = -1;
    boolean hasText = false;
    boolean editable = false;
    boolean favorite = false;
    boolean onFavoritesPage = false;
    ItemTag(){

    }
}
