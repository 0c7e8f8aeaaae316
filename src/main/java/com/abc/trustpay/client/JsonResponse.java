package com.abc.trustpay.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * <p>Title: JsonResponse</p>
 */
public class JsonResponse {
    /**
     * Compared by isSuccess() and by init() to decide whether the raw response is kept.
     */
    public static final String RC_SUCCESS = "0000";
    /**
     * 返回码
     */
    protected String iReturnCode = "";

    /**
     * 错误信息
     */
    protected String iErrorMessage = "";

    /**
     * 返回信息
     */
    protected String iResponseMessage = "";


    protected JsonResponse() {
    }


    /**
     * Construct a Response.
     *
     * @param tResponseMessage The String contains the response data.
     * @throws TrxException
     */
    public JsonResponse(String tResponseMessage) throws TrxException {
        this.init(tResponseMessage);
    }


    /**
     * Construct a Response.
     *
     * @param aReturnCode   The function return code.
     * @param aErrorMessage The description of the return code.
     */
    public JsonResponse(String aReturnCode, String aErrorMessage) {
        this.setReturnCode(aReturnCode);
        this.setErrorMessage(aErrorMessage);
    }


    /**
     * Reads MSG.Message.TrxResponse. path() returns a missing node instead of null, so absent
     * fields read as "" through asText(), and an absent ReturnCode as null through asText(null).
     * Text that is not JSON, or lacks ReturnCode, throws TrxException 1303.
     */
    protected void init(String tResponseMessage) throws TrxException {

        ObjectMapper mapper = new ObjectMapper();
        JsonNode rootNode  = null;
        try {
            //将json装换成Object对象
            rootNode = mapper.readTree(tResponseMessage);
        } catch (Exception e) {
            LogWriter tLogFile = new LogWriter();
            tLogFile.logNewLine("初始化返回报文报错："+e.getMessage());
            throw new TrxException("1303", "无法辨识网上支付平台的交易结果", "初始化返回报文报错："+e.getMessage());
        }

        JsonNode trxResponse = rootNode.path("MSG").path("Message").path("TrxResponse");
        // get ReturnCode
        String tReturnCode = trxResponse.path("ReturnCode").asText(null);
        if (tReturnCode == null)
            throw new TrxException("1303", "无法辨识网上支付平台的交易结果", "无法取得[ReturnCode]!");

        this.setReturnCode(tReturnCode);

        // get ErrorMessage
        String tErrorMessage =trxResponse.path("ErrorMessage").asText();
        if (tErrorMessage != null)
            this.setErrorMessage(tErrorMessage);

        // If the return code is success (0000), keep the response data.
        if (this.getReturnCode().equals(JsonResponse.RC_SUCCESS))
            this.iResponseMessage = tResponseMessage;
    }


    /**
     * Verify that the return code is success.
     *
     * @return the verify status.
     */
    public boolean isSuccess() {
        return (iReturnCode.equals(RC_SUCCESS));
    }


    /**
     * Set the return code.
     *
     * @param aReturnCode The return code returned by the API function.
     * @return The Response self.
     */
    public JsonResponse setReturnCode(String aReturnCode) {
        // Trimmed before storage. A null argument throws NullPointerException.
        iReturnCode = aReturnCode.trim();

        return this;
    }


    /**
     * Return the return code.
     *
     * @return The return code returned by the API function.
     */
    public String getReturnCode() {
        return iReturnCode;
    }


    /**
     * Set the error message.
     *
     * @param aErrorMessage The error message returned by the API function.
     * @return The Response self.
     */
    public JsonResponse setErrorMessage(String aErrorMessage) {
        iErrorMessage = aErrorMessage.trim();

        return this;
    }


    /**
     * Return the error message.
     *
     * @return The error message returned by the API function.
     */
    public String getErrorMessage() {
        return iErrorMessage;
    }



    //获取String类型的值
    public String getValue(String aTag){
        ObjectMapper mapper = new ObjectMapper();
        JsonNode rootNode  = null;
        try {
            //将json装换成Object对象
            rootNode = mapper.readTree(iResponseMessage);
        } catch (Exception e) {
            LogWriter tLogFile = new LogWriter();
            tLogFile.logNewLine("初始化返回报文报错："+e.getMessage());
        }
        JsonNode trxResponse = rootNode.path("MSG").path("Message").path("TrxResponse");
        // A missing tag gives "", not null.
        return trxResponse.path(aTag).asText();
    }

    //获取数组类型的值及复合类型的值
    public String[] getArray(String aTag){
        ObjectMapper mapper = new ObjectMapper();
        JsonNode rootNode  = null;
        try {
            //将json装换成Object对象
            rootNode = mapper.readTree(iResponseMessage);
        } catch (Exception e) {
            LogWriter tLogFile = new LogWriter();
            tLogFile.logNewLine("初始化返回报文报错："+e.getMessage());
        }

            JsonNode trxResponse = rootNode.path("MSG").path("Message").path("TrxResponse");
            JsonNode arrNode = trxResponse.path(aTag);
            // size() is 0 for a missing or scalar node, which gives an empty array. Elements that
            // are objects or arrays become "" through asText().
            String [] arr = new String[arrNode.size()];
                 for ( int j = 0; j < arrNode.size(); j++ ){
                  arr[j] = arrNode.get(j).asText();
            }
            return arr;
    }

    //获取aTag节点下bTag节点的内容
    public String getStringByTwoTags(String aTag,String bTag){
        ObjectMapper mapper = new ObjectMapper();
        JsonNode rootNode  = null;
        try {
            //将json装换成Object对象
            rootNode = mapper.readTree(iResponseMessage);
        } catch (Exception e) {
            LogWriter tLogFile = new LogWriter();
            tLogFile.logNewLine("初始化返回报文报错："+e.getMessage());
        }

            JsonNode trxResponse = rootNode.path("MSG").path("Message").path("TrxResponse");
        JsonNode aTagNode = trxResponse.path(aTag);
        JsonNode bTagNode = aTagNode.path(bTag);
        // Unlike getValue, this returns JSON text, so a string value keeps its quotes.
        return bTagNode.toString();
    }
}
