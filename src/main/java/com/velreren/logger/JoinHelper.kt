package com.velreren.logger

object JoinHelper {

    /**
     * 源字符串中剔除符号
     * @param sign 符号
     * @param target 源字符串
     * @return 去掉符号后的字符串
     */
    fun stripSign(sign: String, target: String): String {
        return target.replace(sign, "")
    }

    /**
     * 给列表添加符号拼成字符串，按照顺序将对应值添加进去
     * @param sign 符号
     * @param list 列表
     * @return 拼接后的字符串
     */
    fun joinList(sign: String, list: MutableList<String>): String {
        val builder = StringBuilder()
        for (item in list) {
            builder.append(item)
            builder.append(sign)
        }
        val str = builder.toString()
        return str.dropLast(1)
    }

    /**
     * 给不固定数量或者传进来类型的数据添加符号，转成字符串，按照顺序将对应值添加进去
     * @param sign 符号
     * @param obj 参数序列
     * @return 拼接后的字符串
     */
    fun joinArgs(sign: String, vararg obj: Any): String {
        val builder = StringBuilder()
        for (s in obj) {
            builder.append(s.toString())
            builder.append(sign)
        }
        val str = builder.toString()
        return str.substring(0, str.length - 1)
    }


}
