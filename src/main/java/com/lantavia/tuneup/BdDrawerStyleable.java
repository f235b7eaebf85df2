package com.lantavia.tuneup;

/**
 * Indices into the BdDrawer attribute array. Each constant must equal its attribute's position in
 * that array.
 */
public final class BdDrawerStyleable {
	/**
	 * This symbol is the offset where the {@link com.lantavia.tuneup.R.attr#allowSingleTap} attribute's value can be
	 * found in the {@link #BdDrawer} array.
	 * 
	 * @attr name com.lantavia.tuneup:allowSingleTap
	 */
	public static final int	BdDrawer_allowSingleTap		= 5;
	/**
	 * This symbol is the offset where the {@link com.lantavia.tuneup.R.attr#animateOnClick} attribute's value can be
	 * found in the {@link #BdDrawer} array.
	 * 
	 * @attr name com.lantavia.tuneup:animateOnClick
	 */
	public static final int	BdDrawer_animateOnClick		= 6;
	/**
	 * Attributes that can be used with a BdDrawer.
	 * 
	 * @see #BdDrawer_allowSingleTap
	 * @see #BdDrawer_animateOnClick
	 * @see #BdDrawer_bottomOffset
	 * @see #BdDrawer_content
	 * @see #BdDrawer_direction
	 * @see #BdDrawer_handle
	 * @see #BdDrawer_topOffset
	 */
	public static final int[]	BdDrawer					= { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973,
					2130771974 };
	/**
	 * This symbol is the offset where the {@link com.lantavia.tuneup.R.attr#bottomOffset} attribute's value can be
	 * found in the {@link #BdDrawer} array.
	 * 
	 * @attr name com.lantavia.tuneup:bottomOffset
	 */
	public static final int	BdDrawer_bottomOffset		= 3;
	/**
	 * This symbol is the offset where the {@link com.lantavia.tuneup.R.attr#content} attribute's value can be found
	 * in the {@link #BdDrawer} array.
	 * 
	 * @attr name com.lantavia.tuneup:content
	 */
	public static final int	BdDrawer_content			= 2;
	/**
	 * This symbol is the offset where the {@link com.lantavia.tuneup.R.attr#direction} attribute's value can be found
	 * in the {@link #BdDrawer} array.
	 * 
	 * @attr name com.lantavia.tuneup:direction
	 */
	public static final int	BdDrawer_direction			= 0;
	/**
	 * This symbol is the offset where the {@link com.lantavia.tuneup.R.attr#handle} attribute's value can be found in
	 * the {@link #BdDrawer} array.
	 * 
	 * @attr name com.lantavia.tuneup:handle
	 */
	public static final int	BdDrawer_handle				= 1;
	/**
	 * This symbol is the offset where the {@link com.lantavia.tuneup.R.attr#topOffset} attribute's value can be found
	 * in the {@link #BdDrawer} array.
	 * 
	 * @attr name com.lantavia.tuneup:topOffset
	 */
	public static final int	BdDrawer_topOffset			= 4;
}
