/*
 * Wraps an order-success result as a SectionEntity, either as a header row with text or as an
 * item. Each constructor only forwards its arguments to the matching superclass constructor.
 */
package com.example.eiffelyk.yijianlian.modules.parts.model;

import com.example.eiffelyk.yijianlian.base.model.SectionEntity;

public class YJLModelResultData extends SectionEntity<YJLModelPartsOrderSuccess> {

    public YJLModelResultData(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public YJLModelResultData(boolean isHeader, String header, YJLModelPartsOrderSuccess yjlModelPartsOrderSuccess) {
        super(isHeader, header, yjlModelPartsOrderSuccess);
    }

    public YJLModelResultData(YJLModelPartsOrderSuccess yjlModelPartsOrderSuccess) {
        super(yjlModelPartsOrderSuccess);
    }
}
