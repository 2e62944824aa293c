/*
 * Holds one static callback shared by all subclasses: setCallBack replaces it and doCallBack runs
 * it, so setCallBack must be called first or doCallBack hits a null.
 */
package com.http;

public class QyjCBExecute {

    private static QyjCallBack myCallBack;

    public static void setCallBack(QyjCallBack meCallBack){
        myCallBack=meCallBack;        
    }
    
    public static void doCallBack(){
        myCallBack.onCallBack();
    }
    
}
