package com.ralredor.tvcore.login.favorite.entity;

/**
 * An entry of the server's favorite list.
 */
public class FavoriteAddInfo extends FavoriteInfo {
}
