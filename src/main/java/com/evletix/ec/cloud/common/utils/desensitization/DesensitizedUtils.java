/*
 * Masks personal data for display by replacing characters with asterisks, mostly keeping the
 * output as long as the input. Every method turns null, empty or whitespace-only input into "".
 * The methods are independent static helpers built on commons-lang3 string functions. Only mobile
 * catches failures, which it logs through the shared logger.
 */
package com.evletix.ec.cloud.common.utils.desensitization;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesensitizedUtils {


    private static final Logger LOGGER = LoggerFactory.getLogger(DesensitizedUtils.class);

    private DesensitizedUtils() {
    }

    /**
     * 中文姓名
     *
     * @param fullName 姓名
     * @return 清除后的文本
     */
    public static String chineseName(final String fullName) {
        if (StringUtils.isBlank(fullName)) {
            return "";
        }
        // Keeps only the last character and left-pads with asterisks to the original length, so
        // "张三丰" becomes "**丰".
        final String name = StringUtils.right(fullName, 1);
        return StringUtils.leftPad(name, StringUtils.length(fullName), "*");
    }

    /**
     * 昵称
     *
     * @param nickName 昵称
     * @return 清除后的文本
     */
    public static String nickName(final String nickName) {
        if (StringUtils.isBlank(nickName)) {
            return "";
        }
        // Keeps the last three characters, so "abcdef" becomes "***def". Input of three or fewer
        // characters comes back unchanged, because leftPad adds nothing when the string already
        // has the target length.
        final String name = StringUtils.right(nickName, 3);
        return StringUtils.leftPad(name, StringUtils.length(nickName), "*");
    }

    /**
     * 身份证号码
     *
     * @param id 身份证号码
     * @return 清除后的文本
     */
    public static String idCardNum(final String id) {
        if (StringUtils.isBlank(id)) {
            return "";
        }
        String first = StringUtils.left(id, 1);
        String last = StringUtils.right(id, 1);
        // Keeps the first and last characters; an 18-character number yields 1 kept + 16 asterisks
        // + 1 kept.
        return first + StringUtils.repeat("*", StringUtils.length(id) - 2) + last;
    }

    /**
     * 手机或固定电话
     *
     * @param num 电话号码
     * @return 清除后的文本
     */
    public static String mobile(final String num) {
        if (StringUtils.isBlank(num)) {
            return "";
        }
        String result = "";
        try {
            if (num.contains("-")) {
                // The prefix includes the first hyphen, and everything after it except its last
                // four characters is masked, so "010-12345678" becomes "010-****5678".
                String first = num.substring(0, num.indexOf("-") + 1);
                String second = num.substring(num.indexOf("-") + 1);
                result = first + StringUtils.repeat("*", second.length() - 4) + StringUtils.right(second, 4);
            } else {
                // Keeps three leading and four trailing digits, so "13812345678" (11 digits)
                // becomes "138" + 4 asterisks + "5678".
                result = StringUtils.left(num, 3) + StringUtils.repeat("*", num.length() - 7) + StringUtils.right(num, 4);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed invoke mobile==>{}", num, e);
        }
        return result;
    }


    /**
     * [地址] 末尾 sensitiveSize 位用星号代替<br>
     *
     * @param address 地址
     * @param sensitiveSize 敏感信息长度
     * @return 清除后的文本
     */
    public static String address(final String address, final int sensitiveSize) {
        if (StringUtils.isBlank(address)) {
            return "";
        }
        final int length = StringUtils.length(address);
        // When sensitiveSize is at least the length, left yields "" and the whole address becomes
        // asterisks. With size 3, "北京市朝阳区" gives "北京市***".
        final String result = StringUtils.left(address, length - sensitiveSize);
        return StringUtils.rightPad(result, length, "*");
    }


    /**
     * [电子邮箱] 邮箱前缀仅显示第一个字母，前缀其他隐藏，用星号代替，@及后面的地址显示<br>
     *
     * @param email 电子邮箱
     * @return 清除后的文本
     */
    public static String email(final String email) {
        if (StringUtils.isBlank(email)) {
            return "";
        }
        final int index = StringUtils.indexOf(email, "@");
        // When there is no "@" (index -1), or the prefix has zero or one character, the address is
        // returned unchanged.
        if (index <= 1) {
            return email;
        }
        return StringUtils.rightPad(StringUtils.left(email, 1), index, "*").concat(StringUtils.mid(email, index, StringUtils.length(email)));
    }

    /**
     * 车牌号码
     *
     * @param licensePlateNumber 车牌号码
     * @return 清除后的文本
     */
    public static String licensePlateNumber(final String licensePlateNumber) {
        if (StringUtils.isBlank(licensePlateNumber)) {
            return "";
        }
        // Keeps two characters at each end, so "京A12345" becomes "京A***45".
        return StringUtils.left(licensePlateNumber, 2) + StringUtils.repeat("*", licensePlateNumber.length() - 4) + StringUtils.right(licensePlateNumber, 2);
    }

    /**
     * [密码] 密码的全部字符都用*代替，<br>
     *
     * @param password 密码
     * @return 清除后的文本
     */
    public static String password(final String password) {
        if (StringUtils.isBlank(password)) {
            return "";
        }
        // left(…, 0) is always "", so the result consists only of asterisks, one per input
        // character.
        final String pwd = StringUtils.left(password, 0);
        return StringUtils.rightPad(pwd, StringUtils.length(password), "*");
    }

    /**
     * [银行卡] 银行卡号前六位，后四位，其他用星号隐藏每位1个星号<br>
     *
     * @param cardNum 银行卡号
     * @return 清除后的文本
     */
    public static String bankCard(final String cardNum) {
        if (StringUtils.isBlank(cardNum)) {
            return "";
        }
        // Left-pads the last four characters to the full length, then strips six leading asterisks
        // to make room for the first six. For "6222021234567890" this gives "622202" + "******" +
        // "7890".
        return StringUtils.left(cardNum, 6).concat(StringUtils.removeStart(StringUtils.leftPad(StringUtils.right(cardNum, 4), StringUtils.length(cardNum), "*"),
                "******"));
    }

    /**
     * [CVV] CVV密码的全部字符都用*代替，<br>
     *
     * @param cvv CVV
     * @return 清除后的文本
     */
    public static String cvv(final String cvv) {
        if (StringUtils.isBlank(cvv)) {
            return "";
        }
        // Same scheme as password: every character becomes an asterisk.
        final String pwd = StringUtils.left(cvv, 0);
        return StringUtils.rightPad(pwd, StringUtils.length(cvv), "*");
    }

    /**
     * [ExpiredDate] 按月和年*代替，<br>
     *
     * @param validDate 有效期
     * @return 清除后的文本
     */
    public static String validDate(final String validDate) {
        if (StringUtils.isBlank(validDate)) {
            return "";
        }
        final String[] parts = validDate.split("/");
        if (parts.length > 1) {
            StringBuilder result = new StringBuilder();
            for (String part : parts) {
                result.append(StringUtils.repeat("*", part.length())).append("/");
            }
            // Drops the "/" appended after the last part.
            return result.substring(0, result.length() - 1);
        } else {
            return StringUtils.repeat("*", validDate.length());
        }
    }

    /**
     * [生日]  年月日均*代替，<br>
     *
     * @param birthday 生日
     * @return 清除后的文本
     */
    public static String birthday(final String birthday) {
        if (StringUtils.isBlank(birthday)) {
            return "";
        }
        // Same scheme as validDate, with "-" as the separator: "1990-01-02" becomes "****-**-**".
        final String[] parts = birthday.split("-");
        if (parts.length > 1) {
            StringBuilder result = new StringBuilder();
            for (String part : parts) {
                result.append(StringUtils.repeat("*", part.length())).append("-");
            }
            return result.substring(0, result.length() - 1);
        } else {
            return StringUtils.repeat("*", birthday.length());
        }
    }

}
