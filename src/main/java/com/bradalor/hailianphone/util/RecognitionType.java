/*
 * Lists recognition request kinds, each pairing a display label with a numeric code string.
 */
package com.bradalor.hailianphone.util;

/**
 * 本地枚举
 */
public enum RecognitionType {
    FACECHECK("人脸检测","100"),
    FACECOMPARE("人脸比对", "101"),
    CARCOMPARE("车牌比对", "102"),
    FACECANCEL("取消比对或检测", "200");

    private String name;
    private String nameValue;
    private RecognitionType(String name,String nameValue){
        this.name = name;
        this.nameValue = nameValue;
    }

    public String toString(){
        return super.name();//返回枚举常量名
    }
    /**
     * Gives the position in declaration order, e.g. CARCOMPARE gives 2. toEnum(int) reverses this
     * and throws for any index outside 0 to 3.
     */
    public int toInt(){
        return super.ordinal();//ordinal()返回枚举在枚举里的序号（从0开始）
    }
    public String Name(){
        return name;
    }
    public String NameValue(){
        return nameValue;
    }
    RecognitionType toEnum(int value){
        return values()[value];
    }
    /**
     * Looks up by constant name such as "FACECHECK", not by the code string; an unknown name
     * throws IllegalArgumentException.
     */
    RecognitionType toEnum(String value){
        return valueOf(value);
    }
}
