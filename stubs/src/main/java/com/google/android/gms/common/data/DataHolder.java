// Stand-in for Play services' DataHolder (com.google.android.gms.common.data, not served as a
// jar): the rows a service callback hands over; its one user (internal/ao) reads none of them.
package com.google.android.gms.common.data;

public final class DataHolder {
}
