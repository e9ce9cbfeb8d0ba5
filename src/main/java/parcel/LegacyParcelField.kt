/*
 * A local name for the SafeParceled annotation that marks parcel fields.
 */
package parcel

typealias LegacyParcelField = org.microg.safeparcel.SafeParceled
