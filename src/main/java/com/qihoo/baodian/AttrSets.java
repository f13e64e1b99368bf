/*
 * Holds constant int arrays of attribute ids, one array per widget kind, as public static fields
 * that any code can read without an instance. Each array lists its ids in ascending order, and
 * several ids are shared between arrays. For example, 2130772004 is in both badgeAttrs and
 * tagAttrs, and 2130772103 is in both mainAttrs and fullAttrs. An id's position in its array is
 * the index that any lookup by position would use. Inserting or removing an id therefore shifts
 * every later position, and appending keeps the existing ones.
 */
package com.qihoo.baodian;

/**
 * 控件属性ID数组。
 */
public final class AttrSets {

    /**
     * Holds twenty-seven ids: 2130771969, then 2130771971 through 2130771995 without gaps, then
     * 2130772103.
     */
    public static final int[] mainAttrs = new int[]{2130771969, 2130771971, 2130771972, 2130771973, 2130771974,
            2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982,
            2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990,
            2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130772103};

    /**
     * Single-element array; its one id is also the first entry of imageAttrs.
     */
    public static final int[] nameAttrs = new int[]{16842931};

    public static final int[] checkableAttrs = new int[]{16843071};

    /**
     * Zero-length array, so any index into it is out of bounds.
     */
    public static final int[] emptyAttrs = new int[0];

    /**
     * Holds six ids. The first five are all in mainAttrs, and only 2130771996 belongs to this
     * array alone.
     */
    public static final int[] gridAttrs = new int[]{2130771969, 2130771975, 2130771976, 2130771980, 2130771982,
            2130771996};

    public static final int[] pullAttrs = new int[]{2130771997, 2130771998};

    public static final int[] circleProgressAttrs = new int[]{2130771999, 2130772000, 2130772001, 2130772002, 2130772003};

    public static final int[] badgeAttrs = new int[]{2130772004};

    public static final int[] progressAttrs = new int[]{2130772005, 2130772006, 2130772007, 2130772008, 2130772009,
            2130772010, 2130772011, 2130772012};

    public static final int[] shadowAttrs = new int[]{2130772013, 2130772014};

    public static final int[] bannerAttrs = new int[]{2130772015, 2130772016, 2130772017, 2130772018};

    /**
     * Holds nine ids. 16842927 also appears in listItemAttrs and extraAttrs, and 2130771979
     * appears in mainAttrs.
     */
    public static final int[] pagerAttrs = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130771979,
            2130772019, 2130772020, 2130772021};

    public static final int[] imageAttrs = new int[]{16842931, 16842996, 16842997, 16843137};

    public static final int[] dividerAttrs = new int[]{16843436, 16843437};

    public static final int[] buttonAttrs = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    public static final int[] toolbarAttrs = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130772022, 2130772023,
            2130772024, 2130772025};

    public static final int[] switchAttrs = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130772026};

    public static final int[] seekAttrs = new int[]{16843126, 2130772027};

    public static final int[] spinnerAttrs = new int[]{2130772028};

    public static final int[] sliderAttrs = new int[]{2130772029, 2130772030, 2130772031, 2130772032, 2130772033,
            2130772034, 2130772035, 2130772036};

    public static final int[] cardAttrs = new int[]{16842970, 16843039, 16843296, 16843364, 2130772037, 2130772038,
            2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046,
            2130772047};

    public static final int[] listItemAttrs = new int[]{16842927, 16842964, 16843125, 16843126, 16843362, 16843436,
            16843437, 2130772048, 2130772049, 2130772050, 2130772051};

    public static final int[] menuAttrs = new int[]{16843044, 16843045, 16843074, 2130772052, 2130772053, 2130772054,
            2130772055, 2130772056, 2130772057, 2130772058};

    /**
     * Holds three ids; the last is the only id of badgeAttrs.
     */
    public static final int[] tagAttrs = new int[]{16842901, 16842904, 2130772004};

    public static final int[] tagCloudAttrs = new int[]{2130772059, 2130772060, 2130772061};

    /**
     * Holds eighty-four ids: 16842839, 16842926, then 2130772062 through 2130772143 without gaps.
     */
    public static final int[] fullAttrs = new int[]{16842839, 16842926, 2130772062, 2130772063, 2130772064,
            2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071, 2130772072,
            2130772073, 2130772074, 2130772075, 2130772076, 2130772077, 2130772078, 2130772079, 2130772080,
            2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088,
            2130772089, 2130772090, 2130772091, 2130772092, 2130772093, 2130772094, 2130772095, 2130772096,
            2130772097, 2130772098, 2130772099, 2130772100, 2130772101, 2130772102, 2130772103, 2130772104,
            2130772105, 2130772106, 2130772107, 2130772108, 2130772109, 2130772110, 2130772111, 2130772112,
            2130772113, 2130772114, 2130772115, 2130772116, 2130772117, 2130772118, 2130772119, 2130772120,
            2130772121, 2130772122, 2130772123, 2130772124, 2130772125, 2130772126, 2130772127, 2130772128,
            2130772129, 2130772130, 2130772131, 2130772132, 2130772133, 2130772134, 2130772135, 2130772136,
            2130772137, 2130772138, 2130772139, 2130772140, 2130772141, 2130772142, 2130772143};

    /**
     * Seven of its ids also appear in mainAttrs. 2130772144 through 2130772156 appear in no other
     * array here.
     */
    public static final int[] extraAttrs = new int[]{16842927, 16843072, 2130771971, 2130771974, 2130771990,
            2130771991, 2130771992, 2130771993, 2130771995, 2130772144, 2130772145, 2130772146, 2130772147,
            2130772148, 2130772149, 2130772150, 2130772151, 2130772152, 2130772153, 2130772154, 2130772155,
            2130772156};

    public static final int[] footerAttrs = new int[]{16842970, 2130772157, 2130772158};

    /**
     * Holds three ids; 16842960 is also in buttonAttrs and toolbarAttrs.
     */
    public static final int[] headerAttrs = new int[]{16842960, 16842994, 16842995};

}
