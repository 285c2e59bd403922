/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.belrevex.moca.model.rank;

public class RankInfo {
}
