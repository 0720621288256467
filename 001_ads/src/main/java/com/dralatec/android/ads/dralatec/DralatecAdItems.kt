/*
 * Names a list type of ad items, adding no behaviour of its own.
 */
package com.dralatec.android.ads.dralatec

class DralatecAdItems : ArrayList<DralatecAdItem>()
