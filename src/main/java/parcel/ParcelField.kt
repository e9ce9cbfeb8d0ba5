/*
 * A local name for the SafeParcelable.Field annotation that numbers parcel fields.
 */
package parcel

typealias ParcelField = org.microg.safeparcel.SafeParcelable.Field
