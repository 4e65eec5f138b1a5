/*
 * Holds fixed option tables for building message-log filter choices: a plain list of numeric
 * comparison operators, several lists of label/value maps, and a list of drawable resource ids.
 * Every map pairs a Chinese display text under "label" with a code under "value", so callers show
 * one key and send or match the other. Nothing here is computed beyond class initialization, and
 * no method in this class reads or changes these lists.
 */
package android.comm.constant;

import android.jalsavel.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.Lists;

/**
 * @Title: MessageLogFilterConstant
 * @Package android.comm.constant
 * @Description: message log filter constant
 */
public class MessageLogFilterConstant {
    /**
     * 数字操作列表
     */
    public static final List<String> OPERATOR_OPTION = Arrays.asList(">", "<", "=", "!=", ">=", "<=");

    /**
     * Each entry is an anonymous HashMap subclass filled by an instance initializer. The list
     * comes from Arrays.asList, so its size is fixed and add or remove throws
     * UnsupportedOperationException. The maps inside stay mutable and are shared by every reader.
     */
    public static final List<Map<String, String>> OPERATOR_OPTION_FOR_CLUES = Arrays.asList(
            new HashMap<String, String>() {{
                // Every map in this class uses the same two keys, "label" and "value", so code
                // that reads one table by these keys can read them all.
                put("label", "线索值");
                put("value", "clues");
            }},
            new HashMap<String, String>() {{
                put("label", "线索分类");
                put("value", "other");
            }}
    );

    /***
     * 线索条件数据列表
     */
    public static final List<Map<String, String>> DIALOG_CLUES_OPTIONS = Arrays.asList(
            new HashMap<String, String>() {{
                // There are seven entries. The last two carry the strings "true" and "false" as
                // values, unlike the names above them, so code reading this table cannot treat
                // every value the same way.
                put("label", "有手机");
                put("value", "hasMobile");
            }},
            new HashMap<String, String>() {{
                put("label", "有微信");
                put("value", "hasWx");
            }},
            new HashMap<String, String>() {{
                put("label", "有QQ");
                put("value", "hasQQ");
            }},
            new HashMap<String, String>() {{
                put("label", "主动获联");
                put("value", "hasActive");
            }},
            new HashMap<String, String>() {{
                put("label", "二维码");
                put("value", "hasQrcode");
            }},
            new HashMap<String, String>() {{
                put("label", "有线索");
                put("value", "true");
            }},
            new HashMap<String, String>() {{
                put("label", "无线索");
                put("value", "false");
            }});

    /***
     * 文本类型列表
     */
    public static final List<Map<String, String>> OPERATOR_OPTION_FOR_KEYWORD = Arrays.asList(
            new HashMap<String, String>() {{
                // The first two values are an operator symbol and a word, while the last two are
                // upper-case codes. "ISNULL" is also the last entry of DIALOG_TYPE, so a value
                // alone does not tell which table it came from.
                put("label", "精确");
                put("value", "=");
            }},
            new HashMap<String, String>() {{
                put("label", "模糊");
                put("value", "like");
            }},
            new HashMap<String, String>() {{
                put("label", "为空");
                put("value", "ISNULL");
            }},
            new HashMap<String, String>() {{
                put("label", "不为空");
                put("value", "NONULL");
            }}
    );

    /***
     * 对话类型列表
     */
    public static final List<Map<String, String>> DIALOG_TYPE = Arrays.asList(
            new HashMap<String, String>() {{
                // Every value here shares the dt_ prefix except the final "ISNULL" entry. Nothing
                // indexes the list by value, so finding the label for a code means scanning the
                // entries in order.
                put("label", "仅访问网站");
                put("value", "dt_v_ov");
            }},
            new HashMap<String, String>() {{
                put("label", "访客无消息");
                put("value", "dt_v_nm");
            }},
            new HashMap<String, String>() {{
                put("label", "客服未接受");
                put("value", "dt_c_na");
            }},
            new HashMap<String, String>() {{
                put("label", "客服无消息");
                put("value", "dt_c_nm");
            }},
            new HashMap<String, String>() {{
                put("label", "其他有效对话");
                put("value", "dt_d_o");
            }},
            new HashMap<String, String>() {{
                put("label", "一般对话");
                put("value", "dt_d_n");
            }},
            new HashMap<String, String>() {{
                put("label", "较好对话");
                put("value", "dt_d_g");
            }},
            new HashMap<String, String>() {{
                put("label", "极佳对话");
                put("value", "dt_d_b");
            }},
            new HashMap<String, String>() {{
                put("label", "为空");
                put("value", "ISNULL");
            }}
    );

    /**
     * Holds 61 drawable resource ids in order, so index 0 is ic_sign_pic_1 and index 60 is
     * ic_sign_pic_61, and picture number n sits at index n - 1. The ids come from the generated R
     * class and are autoboxed, so none is null. Lists.of builds a list that refuses changes.
     */
    public static List<Integer> signPicList = Lists.of(new Integer[]{R.drawable.ic_sign_pic_1, R.drawable.ic_sign_pic_2, R.drawable.ic_sign_pic_3,
            R.drawable.ic_sign_pic_4, R.drawable.ic_sign_pic_5, R.drawable.ic_sign_pic_6,
            R.drawable.ic_sign_pic_7, R.drawable.ic_sign_pic_8, R.drawable.ic_sign_pic_9,
            R.drawable.ic_sign_pic_10, R.drawable.ic_sign_pic_11, R.drawable.ic_sign_pic_12,
            R.drawable.ic_sign_pic_13, R.drawable.ic_sign_pic_14, R.drawable.ic_sign_pic_15,
            R.drawable.ic_sign_pic_16, R.drawable.ic_sign_pic_17, R.drawable.ic_sign_pic_18,
            R.drawable.ic_sign_pic_19, R.drawable.ic_sign_pic_20, R.drawable.ic_sign_pic_21,
            R.drawable.ic_sign_pic_22, R.drawable.ic_sign_pic_23, R.drawable.ic_sign_pic_24,
            R.drawable.ic_sign_pic_25, R.drawable.ic_sign_pic_26, R.drawable.ic_sign_pic_27,
            R.drawable.ic_sign_pic_28, R.drawable.ic_sign_pic_29, R.drawable.ic_sign_pic_30,
            R.drawable.ic_sign_pic_31, R.drawable.ic_sign_pic_32, R.drawable.ic_sign_pic_33,
            R.drawable.ic_sign_pic_34, R.drawable.ic_sign_pic_35, R.drawable.ic_sign_pic_36,
            R.drawable.ic_sign_pic_37, R.drawable.ic_sign_pic_38, R.drawable.ic_sign_pic_39,
            R.drawable.ic_sign_pic_40, R.drawable.ic_sign_pic_41, R.drawable.ic_sign_pic_42,
            R.drawable.ic_sign_pic_43, R.drawable.ic_sign_pic_44, R.drawable.ic_sign_pic_45,
            R.drawable.ic_sign_pic_46, R.drawable.ic_sign_pic_47, R.drawable.ic_sign_pic_48,
            R.drawable.ic_sign_pic_49, R.drawable.ic_sign_pic_50, R.drawable.ic_sign_pic_51,
            R.drawable.ic_sign_pic_52, R.drawable.ic_sign_pic_53, R.drawable.ic_sign_pic_54,
            R.drawable.ic_sign_pic_55, R.drawable.ic_sign_pic_56, R.drawable.ic_sign_pic_57,
            R.drawable.ic_sign_pic_58, R.drawable.ic_sign_pic_59, R.drawable.ic_sign_pic_60,
            R.drawable.ic_sign_pic_61});
}
