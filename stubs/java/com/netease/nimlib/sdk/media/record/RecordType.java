// Stand-in for the messaging SDK's audio record format.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    /**
     * Only AAC is offered here, while the SDK's RecordType also has AMR.
     */
    AAC
}
