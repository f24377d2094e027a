/*
 * Builds the part-query JSON string. It combines CarInfoManager's body, brand, option code and VIN
 * code with ViewState's selected body and a list of selected regions. The comma-separated region
 * numbers are mapped to letters, and each becomes an object with a partName and an empty positions
 * array. Exceptions from JSON building or parsing are printed and swallowed, so a string is still
 * returned.
 */
package com.mj.sdk.view;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description：生成部件查询请求的json参数
 */
class RequestBuilder {
    /**
     * 生成单个部件的json对象
     */
    private static JSONObject buildPartJson(String oneData) {
        JSONObject partJson = new JSONObject();
        try {
            // If put throws, the catch leaves a partial object, which is still returned.
            partJson.put("partName", oneData);
            JSONArray positionArray = new JSONArray();
            // positions is always an empty array here.
            partJson.put("positions", positionArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return partJson;
    }

    /**
     * 区域数字转字母
     */
    private static String toPartLetter(String data) {
        String result = "";
        // Maps 1 to "a" through 21 to "u", so "3" gives "c". Any other integer gives "".
        // Non-numeric text makes parseInt throw NumberFormatException.
        switch (Integer.parseInt(data)) {
            case 1:
                result = "a";
                break;
            case 2:
                result = "b";
                break;
            case 3:
                result = "c";
                break;
            case 4:
                result = "d";
                break;
            case 5:
                result = "e";
                break;
            case 6:
                result = "f";
                break;
            case 7:
                result = "g";
                break;
            case 8:
                result = "h";
                break;
            case 9:
                result = "i";
                break;
            case 10:
                result = "j";
                break;
            case 11:
                result = "k";
                break;
            case 12:
                result = "l";
                break;
            case 13:
                result = "m";
                break;
            case 14:
                result = "n";
                break;
            case 15:
                result = "o";
                break;
            case 16:
                result = "p";
                break;
            case 17:
                result = "q";
                break;
            case 18:
                result = "r";
                break;
            case 19:
                result = "s";
                break;
            case 20:
                result = "t";
                break;
            case 21:
                result = "u";
                break;
        }
        return result;
    }

    /**
     * 请求参数
     * @param selectedContext 逗号分隔的区域编号
     * @param particulars 为true时加入底盘件模式
     * @return 请求json串
     */
    public static String buildRequestJson(String selectedContext, boolean particulars) {
        JSONObject content = new JSONObject();
        try {
            //返回事务码
            content.put("TransactionType", "SDK_006");

            // mode is present only when particulars is true; otherwise the key is absent, not
            // false.
            if (particulars) {
                //返回模式
                content.put("mode", "底盘件");
            }

            //返回车型信息
            content.put("body", CarInfoManager.getInstance().getBody());

            //返回父节点
            content.put("context", ViewState.getInstance().getSelectedBody());

            content.put("brand", CarInfoManager.getInstance().getBrand());

            //选中的部件
            content.put("selections", buildSelections(selectedContext));
            content.put("optionCode", CarInfoManager.getInstance().getOptionCode());
            content.put("vinCode", CarInfoManager.getInstance().getVinCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    private static JSONArray buildSelections(String selectedContext) {
        JSONArray array = new JSONArray();

        // A null or empty selectedContext yields an empty array. Spaces around each number are
        // ignored and blank entries are skipped.
        String[] values = selectedContext == null ? new String[0] : selectedContext.split(",");
        for (int i = 0; i < values.length; i++) {
            String value = values[i].trim();
            if (value.length() == 0) {
                continue;
            }
            // E.g. "1, 3" yields
            // [{"partName":"a","positions":[]},{"partName":"c","positions":[]}].
            array.put(buildPartJson(toPartLetter(value)));
        }

        return array;
    }
}
