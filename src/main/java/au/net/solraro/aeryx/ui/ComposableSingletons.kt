package au.net.solraro.aeryx.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of the settings screen, created once and shared between compositions.
object `ComposableSingletons$SettingsScreenKt` {
    /**
     * Each entry is built once when this object is first touched and is reused for every later
     * composition. The first argument is the group key, which must stay the same between runs so
     * that saved composition state lines up. The false flag marks the lambda as untracked, so it
     * is never swapped for a new body and never triggers recomposition itself. A Function3 entry
     * takes a receiver argument (typed Any? here) plus the Composer and the changed-flags Int.
     */
    internal val lambda_1: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-882071805, false, `ComposableSingletons$SettingsScreenKt$1`.INSTANCE)
    /**
     * The number in a field name and the suffix of the class it wraps do not follow each other.
     * This field wraps the class ending in 12, not the one ending in 2. Find an entry by the class
     * it names, not by its position in this list.
     */
    internal val lambda_2: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-1939781206, false, `ComposableSingletons$SettingsScreenKt$12`.INSTANCE)
    internal val lambda_3: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-632845599, false, `ComposableSingletons$SettingsScreenKt$23`.INSTANCE)
    /**
     * A Function2 entry has no receiver argument and takes only the Composer and the changed-flags
     * Int. It cannot be passed where a Function3 slot is expected, and a Function3 entry cannot be
     * passed where a Function2 slot is expected.
     */
    internal val lambda_4: Function2<Composer, Int, Any?> = composableLambdaInstance(-1054313960, false, `ComposableSingletons$SettingsScreenKt$34`.INSTANCE)
    internal val lambda_5: Function2<Composer, Int, Any?> = composableLambdaInstance(781593516, false, `ComposableSingletons$SettingsScreenKt$45`.INSTANCE)
    internal val lambda_6: Function2<Composer, Int, Any?> = composableLambdaInstance(694467171, false, `ComposableSingletons$SettingsScreenKt$56`.INSTANCE)
    internal val lambda_7: Function2<Composer, Int, Any?> = composableLambdaInstance(300063332, false, `ComposableSingletons$SettingsScreenKt$67`.INSTANCE)
    internal val lambda_8: Function2<Composer, Int, Any?> = composableLambdaInstance(-227459417, false, `ComposableSingletons$SettingsScreenKt$73`.INSTANCE)
    internal val lambda_9: Function2<Composer, Int, Any?> = composableLambdaInstance(244558771, false, `ComposableSingletons$SettingsScreenKt$74`.INSTANCE)
    /**
     * The classes ending in 2 through 11 are wrapped here and in the fields after it. Their
     * suffixes start back at 2 because 1 and 12 are already used above.
     */
    internal val lambda_10: Function2<Composer, Int, Any?> = composableLambdaInstance(-1599112962, false, `ComposableSingletons$SettingsScreenKt$2`.INSTANCE)
    internal val lambda_11: Function2<Composer, Int, Any?> = composableLambdaInstance(1607173877, false, `ComposableSingletons$SettingsScreenKt$3`.INSTANCE)
    internal val lambda_12: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-1303624605, false, `ComposableSingletons$SettingsScreenKt$4`.INSTANCE)
    internal val lambda_13: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(146427844, false, `ComposableSingletons$SettingsScreenKt$5`.INSTANCE)
    internal val lambda_14: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1392292411, false, `ComposableSingletons$SettingsScreenKt$6`.INSTANCE)
    internal val lambda_15: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1560620431, false, `ComposableSingletons$SettingsScreenKt$7`.INSTANCE)
    internal val lambda_16: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(614051526, false, `ComposableSingletons$SettingsScreenKt$8`.INSTANCE)
    internal val lambda_17: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1508918811, false, `ComposableSingletons$SettingsScreenKt$9`.INSTANCE)
    internal val lambda_18: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-983912615, false, `ComposableSingletons$SettingsScreenKt$10`.INSTANCE)
    /**
     * The types change from entry to entry. Check the Function2 or Function3 type before moving a
     * field into another slot.
     */
    internal val lambda_19: Function2<Composer, Int, Any?> = composableLambdaInstance(-1452257645, false, `ComposableSingletons$SettingsScreenKt$11`.INSTANCE)
    internal val lambda_20: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(646102829, false, `ComposableSingletons$SettingsScreenKt$13`.INSTANCE)
    internal val lambda_21: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1294695599, false, `ComposableSingletons$SettingsScreenKt$14`.INSTANCE)
    internal val lambda_22: Function2<Composer, Int, Any?> = composableLambdaInstance(-1545240139, false, `ComposableSingletons$SettingsScreenKt$15`.INSTANCE)
    internal val lambda_23: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-1263997158, false, `ComposableSingletons$SettingsScreenKt$16`.INSTANCE)
    internal val lambda_24: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-1305052360, false, `ComposableSingletons$SettingsScreenKt$17`.INSTANCE)
    internal val lambda_25: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-1016232970, false, `ComposableSingletons$SettingsScreenKt$18`.INSTANCE)
    internal val lambda_26: Function2<Composer, Int, Any?> = composableLambdaInstance(-1685868256, false, `ComposableSingletons$SettingsScreenKt$19`.INSTANCE)
    internal val lambda_27: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(485246629, false, `ComposableSingletons$SettingsScreenKt$20`.INSTANCE)
    internal val lambda_28: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-1962637938, false, `ComposableSingletons$SettingsScreenKt$21`.INSTANCE)
    /**
     * The class ending in 23 is wrapped by lambda_3, which is why the suffix skips from 22 here to
     * 24 on the next line.
     */
    internal val lambda_29: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-1093978486, false, `ComposableSingletons$SettingsScreenKt$22`.INSTANCE)
    internal val lambda_30: Function2<Composer, Int, Any?> = composableLambdaInstance(-1903052985, false, `ComposableSingletons$SettingsScreenKt$24`.INSTANCE)
    internal val lambda_31: Function2<Composer, Int, Any?> = composableLambdaInstance(1286785804, false, `ComposableSingletons$SettingsScreenKt$25`.INSTANCE)
    internal val lambda_32: Function2<Composer, Int, Any?> = composableLambdaInstance(-442195533, false, `ComposableSingletons$SettingsScreenKt$26`.INSTANCE)
    internal val lambda_33: Function2<Composer, Int, Any?> = composableLambdaInstance(1222039999, false, `ComposableSingletons$SettingsScreenKt$27`.INSTANCE)
    internal val lambda_34: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(314607048, false, `ComposableSingletons$SettingsScreenKt$28`.INSTANCE)
    internal val lambda_35: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-296662010, false, `ComposableSingletons$SettingsScreenKt$29`.INSTANCE)
    internal val lambda_36: Function2<Composer, Int, Any?> = composableLambdaInstance(-1547247839, false, `ComposableSingletons$SettingsScreenKt$30`.INSTANCE)
    internal val lambda_37: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(170517802, false, `ComposableSingletons$SettingsScreenKt$31`.INSTANCE)
    internal val lambda_38: Function2<Composer, Int, Any?> = composableLambdaInstance(122248096, false, `ComposableSingletons$SettingsScreenKt$32`.INSTANCE)
    /**
     * The class ending in 34 is wrapped by lambda_4, so the suffix skips from 33 to 35 here.
     */
    internal val lambda_39: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1578733678, false, `ComposableSingletons$SettingsScreenKt$33`.INSTANCE)
    internal val lambda_40: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1715809098, false, `ComposableSingletons$SettingsScreenKt$35`.INSTANCE)
    internal val lambda_41: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(885634035, false, `ComposableSingletons$SettingsScreenKt$36`.INSTANCE)
    internal val lambda_42: Function2<Composer, Int, Any?> = composableLambdaInstance(34146074, false, `ComposableSingletons$SettingsScreenKt$37`.INSTANCE)
    internal val lambda_43: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(2082067460, false, `ComposableSingletons$SettingsScreenKt$38`.INSTANCE)
    internal val lambda_44: Function2<Composer, Int, Any?> = composableLambdaInstance(-627443399, false, `ComposableSingletons$SettingsScreenKt$39`.INSTANCE)
    internal val lambda_45: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1420477987, false, `ComposableSingletons$SettingsScreenKt$40`.INSTANCE)
    internal val lambda_46: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1537724161, false, `ComposableSingletons$SettingsScreenKt$41`.INSTANCE)
    internal val lambda_47: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-959331745, false, `ComposableSingletons$SettingsScreenKt$42`.INSTANCE)
    internal val lambda_48: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(891889480, false, `ComposableSingletons$SettingsScreenKt$43`.INSTANCE)
    /**
     * The class ending in 45 is wrapped by lambda_5, so the next line skips from 44 to 46.
     */
    internal val lambda_49: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1788747340, false, `ComposableSingletons$SettingsScreenKt$44`.INSTANCE)
    internal val lambda_50: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(653829589, false, `ComposableSingletons$SettingsScreenKt$46`.INSTANCE)
    internal val lambda_51: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-38310679, false, `ComposableSingletons$SettingsScreenKt$47`.INSTANCE)
    internal val lambda_52: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-1173228430, false, `ComposableSingletons$SettingsScreenKt$48`.INSTANCE)
    internal val lambda_53: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1185541027, false, `ComposableSingletons$SettingsScreenKt$49`.INSTANCE)
    internal val lambda_54: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-532340613, false, `ComposableSingletons$SettingsScreenKt$50`.INSTANCE)
    internal val lambda_55: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1469545657, false, `ComposableSingletons$SettingsScreenKt$51`.INSTANCE)
    internal val lambda_56: Function2<Composer, Int, Any?> = composableLambdaInstance(-713390380, false, `ComposableSingletons$SettingsScreenKt$52`.INSTANCE)
    internal val lambda_57: Function2<Composer, Int, Any?> = composableLambdaInstance(-1201438621, false, `ComposableSingletons$SettingsScreenKt$53`.INSTANCE)
    internal val lambda_58: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1225153709, false, `ComposableSingletons$SettingsScreenKt$54`.INSTANCE)
    /**
     * The class ending in 56 is wrapped by lambda_6, so the next line skips from 55 to 57.
     */
    internal val lambda_59: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(-57018577, false, `ComposableSingletons$SettingsScreenKt$55`.INSTANCE)
    internal val lambda_60: Function2<Composer, Int, Any?> = composableLambdaInstance(-216005132, false, `ComposableSingletons$SettingsScreenKt$57`.INSTANCE)
    internal val lambda_61: Function2<Composer, Int, Any?> = composableLambdaInstance(1853436585, false, `ComposableSingletons$SettingsScreenKt$58`.INSTANCE)
    internal val lambda_62: Function2<Composer, Int, Any?> = composableLambdaInstance(1593455660, false, `ComposableSingletons$SettingsScreenKt$59`.INSTANCE)
    internal val lambda_63: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1818752225, false, `ComposableSingletons$SettingsScreenKt$60`.INSTANCE)
    internal val lambda_64: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(726117023, false, `ComposableSingletons$SettingsScreenKt$61`.INSTANCE)
    internal val lambda_65: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(126887342, false, `ComposableSingletons$SettingsScreenKt$62`.INSTANCE)
    internal val lambda_66: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(1854032304, false, `ComposableSingletons$SettingsScreenKt$63`.INSTANCE)
    internal val lambda_67: Function2<Composer, Int, Any?> = composableLambdaInstance(-1957162955, false, `ComposableSingletons$SettingsScreenKt$64`.INSTANCE)
    internal val lambda_68: Function2<Composer, Int, Any?> = composableLambdaInstance(238805456, false, `ComposableSingletons$SettingsScreenKt$65`.INSTANCE)
    /**
     * The class ending in 67 is wrapped by lambda_7, so the next line skips from 66 to 68. The
     * classes ending in 73 and 74 are wrapped by lambda_8 and lambda_9.
     */
    internal val lambda_69: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(2032359230, false, `ComposableSingletons$SettingsScreenKt$66`.INSTANCE)
    internal val lambda_70: Function3<Any?, Composer, Int, Any?> = composableLambdaInstance(750186944, false, `ComposableSingletons$SettingsScreenKt$68`.INSTANCE)
    internal val lambda_71: Function2<Composer, Int, Any?> = composableLambdaInstance(591200389, false, `ComposableSingletons$SettingsScreenKt$69`.INSTANCE)
    internal val lambda_72: Function2<Composer, Int, Any?> = composableLambdaInstance(-1408456618, false, `ComposableSingletons$SettingsScreenKt$70`.INSTANCE)
    internal val lambda_73: Function2<Composer, Int, Any?> = composableLambdaInstance(-1432835059, false, `ComposableSingletons$SettingsScreenKt$71`.INSTANCE)
    /**
     * Every key in this object is different. Giving a new entry a key that is already used makes
     * two lambdas share one group, and their remembered state can then be mixed up.
     */
    internal val lambda_74: Function2<Composer, Int, Any?> = composableLambdaInstance(856641358, false, `ComposableSingletons$SettingsScreenKt$72`.INSTANCE)
}
