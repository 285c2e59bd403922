/*
 * Package-private callback passing a notify flag and a label name.
 */
package com.belrevex.moca.view.setting;

interface ILabelOnCheckedCallback {
    void onCheckCallback(boolean notify, String labelname);
}
