package com.melvivan.cvdetect;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;

public class ResourceLoader {
    public static Context appContext;
    public static String dirName;
    public static String basePath;

    public static Mat crosshairMat;
    public static Mat hudMat;
    public static Mat fireButtonMat;
    public static Mat stockMat;
    public static Mat scopeMat;
    public static Mat ammoMat;
    public static Mat gripMat;
    public static Mat roiMat;
    public static Map<String, Mat> scopeMats = new LinkedHashMap<>();
    public static Map<String, Mat> muzzleMats = new LinkedHashMap<>();
    public static Map<String, Mat> stockMats = new LinkedHashMap<>();
    public static Map<String, Mat> gripMats = new LinkedHashMap<>();
    public static Map<String, ScoredMat> weaponTemplates = new LinkedHashMap<>();
    public static Map<String, Mat> regionMats = new LinkedHashMap<>();
    public static Map<String, Mat> slotMats = new LinkedHashMap<>();
    public static Map<String, Mat> sightMats = new LinkedHashMap<>();
    public static Map<String, Mat> sniperMats = new LinkedHashMap<>();
    public static Map<String, Mat> rifleMats = new LinkedHashMap<>();
    public static List<Map.Entry<String, ScoredMat>> weaponEntries;

    public static void load(Context context, String dirPath, String md5key) {
        appContext = context;
        dirName = dirPath;
        basePath = md5key;
        dirName = basePath;

        slotMats.put("102", ImageFinder.loadAssetMat(appContext, basePath + "/002584e19252f9358d4b93969191245a"));
        slotMats.put("101", ImageFinder.loadAssetMat(appContext, basePath + "/262c855786e5b36d661e1c6eb2f9cfb6"));
        slotMats.put("4", ImageFinder.loadAssetMat(appContext, basePath + "/1a211c54349843bc72b3b3d5e1caaf7b"));
        slotMats.put("2", ImageFinder.loadAssetMat(appContext, basePath + "/778c5d283997c90f73afba4b471fae93"));
        slotMats.put("0", ImageFinder.loadAssetMat(appContext, basePath + "/e810a42967639fb12abbb6b79c8353eb"));
        slotMats.put("3", ImageFinder.loadAssetMat(appContext, basePath + "/9a90f1102d8895c855221e6b24d0883c"));
        slotMats.put("6", ImageFinder.loadAssetMat(appContext, basePath + "/d2444935f59cca077b1079860ae058d4"));
        slotMats.put("8", ImageFinder.loadAssetMat(appContext, basePath + "/f0445ff1eb7c801beeb18de428a858c0"));

        sightMats.put("3", ImageFinder.loadAssetMat(appContext, basePath + "/31a1fd140be4bef2d11e121ec9a18a58/eccbc87e4b5ce2fe28308fd9f2a7baf3"));
        sightMats.put("6", ImageFinder.loadAssetMat(appContext, basePath + "/31a1fd140be4bef2d11e121ec9a18a58/1679091c5a880faf6fb5e6087eb1b2dc"));
        sightMats.put("8", ImageFinder.loadAssetMat(appContext, basePath + "/31a1fd140be4bef2d11e121ec9a18a58/c9f0f895fb98ab9159f51fd0297e236d"));

        roiMat = ImageFinder.loadAssetMat(appContext, basePath + "/a9071b454b601bc837a3703ca215bc56");

        scopeMats.put("d0096ec6c83575373e3a21d129ff8fef", ImageFinder.loadAssetMat(appContext, basePath + "/8e7bb02b763a2e07d30b4ab24beb7fa1/d0096ec6c83575373e3a21d129ff8fef"));
        scopeMats.put("799bad5a3b514f096e69bbc4a7896cd9", ImageFinder.loadAssetMat(appContext, basePath + "/8e7bb02b763a2e07d30b4ab24beb7fa1/799bad5a3b514f096e69bbc4a7896cd9"));
        scopeMats.put("f3ccdd27d2000e3f9255a7e3e2c48800", ImageFinder.loadAssetMat(appContext, basePath + "/8e7bb02b763a2e07d30b4ab24beb7fa1/f3ccdd27d2000e3f9255a7e3e2c48800"));
        scopeMats.put("156005c5baf40ff51a327f1c34f2975b", ImageFinder.loadAssetMat(appContext, basePath + "/8e7bb02b763a2e07d30b4ab24beb7fa1/156005c5baf40ff51a327f1c34f2975b"));
        scopeMats.put("032b2cc936860b03048302d991c3498f", ImageFinder.loadAssetMat(appContext, basePath + "/8e7bb02b763a2e07d30b4ab24beb7fa1/032b2cc936860b03048302d991c3498f"));

        crosshairMat = ImageFinder.loadAssetMat(appContext, basePath + "/43907c2703f64a19b76964d3290bc32d");
        hudMat = ImageFinder.loadAssetMat(appContext, basePath + "/b67abb5aae1a23434f37e8c6c5d67589");
        fireButtonMat = ImageFinder.loadAssetMat(appContext, basePath + "/b0561151a3d811d720160e4721c9df15");
        stockMat = ImageFinder.loadAssetMat(appContext, basePath + "/beb23b46c673cee104347d70667c8b0f");
        gripMat = ImageFinder.loadAssetMat(appContext, basePath + "/ab4fb6b4fea85741a83a5681deb539de");
        scopeMat = ImageFinder.loadAssetMat(appContext, basePath + "/892f9b6d3bd32917f6f8bdcaca55f465");
        ammoMat = ImageFinder.loadAssetMat(appContext, basePath + "/b7f45753fa32264e6a61ab6b80896d6b");

        regionMats.put("102", ImageFinder.loadAssetMat(appContext, basePath + "/6f34f332966f748234f920c23dd22062"));
        regionMats.put("101", ImageFinder.loadAssetMat(appContext, basePath + "/e871477b5fe714fccfb6f216b196527f"));
        regionMats.put("8", ImageFinder.loadAssetMat(appContext, basePath + "/9f841b935c6c9c96740108364accc1ff"));
        regionMats.put("6", ImageFinder.loadAssetMat(appContext, basePath + "/35656d4329eee2be91e82b928696dd79"));
        regionMats.put("4", ImageFinder.loadAssetMat(appContext, basePath + "/97a392c6172f3aeb99a3ddfc73951232"));
        regionMats.put("3", ImageFinder.loadAssetMat(appContext, basePath + "/a908ed72cf443a1c0bd62fe8cb3e7f81"));
        regionMats.put("2", ImageFinder.loadAssetMat(appContext, basePath + "/77eeee4232875e710af6009ad94e0d24"));

        muzzleMats.put("枪口补偿器", ImageFinder.loadAssetMat(appContext, basePath + "/c37764f373e5cc4b54b12a52ee68ca8d"));
        muzzleMats.put("消焰器", ImageFinder.loadAssetMat(appContext, basePath + "/2408cab0fdefce08488aaaeaa2668f6c"));
        muzzleMats.put("枪口补偿器（狙击枪）", ImageFinder.loadAssetMat(appContext, basePath + "/db94c1c6084e6b7191d151ff81a7b166"));
        muzzleMats.put("消焰器（狙击枪）", ImageFinder.loadAssetMat(appContext, basePath + "/6ca3cafc9138d05481efe2084af1d895"));
        muzzleMats.put("枪口补偿器（冲锋枪）", ImageFinder.loadAssetMat(appContext, basePath + "/21de8a341dc0dd77b7d20303139e5f28"));
        muzzleMats.put("消焰器（冲锋枪）", ImageFinder.loadAssetMat(appContext, basePath + "/33c5fc7b8293b6ba71176be7f53f6d70"));

        stockMats.put("战术枪托", ImageFinder.loadAssetMat(appContext, basePath + "/2063a71b900644da65411de44bf57296"));
        stockMats.put("托腮板（狙击枪）", ImageFinder.loadAssetMat(appContext, basePath + "/3658b2a63a7bf7ff4a14ef488dce4a3b"));
        stockMats.put("枪托（MicroUZI）", ImageFinder.loadAssetMat(appContext, basePath + "/c4091198d8106fbaaa53a06a0ec011d8"));

        gripMats.put("拇指握把", ImageFinder.loadAssetMat(appContext, basePath + "/217b9074e6965c773c7d15ee60773525"));
        gripMats.put("半截式握把", ImageFinder.loadAssetMat(appContext, basePath + "/e753cf8208f7da374dcfec62a95bac37"));
        gripMats.put("轻型握把", ImageFinder.loadAssetMat(appContext, basePath + "/5b3a1e1ecd1bfbb0602f9383b4f3bfe0"));
        gripMats.put("垂直握把", ImageFinder.loadAssetMat(appContext, basePath + "/9f7e88eb271929556e2acc163c8042ec"));
        gripMats.put("直角前握把", ImageFinder.loadAssetMat(appContext, basePath + "/5ce66de7c3e5f9d100822352f5a4b3a5"));

        sniperMats.put("莫幸纳甘狙击枪", ImageFinder.loadAssetMat(appContext, basePath + "/5802ff07ac7df6de29f659eb8f381336"));
        sniperMats.put("Kar98K狙击枪", ImageFinder.loadAssetMat(appContext, basePath + "/ad743f99fb390f546105d275c68ef534"));

        rifleMats.put("S12K散弹枪", ImageFinder.loadAssetMat(appContext, basePath + "/e616a72ee5e0d8d26ea6701cb2500047"));
        rifleMats.put("AKM突击步枪", ImageFinder.loadAssetMat(appContext, basePath + "/403fedb61b2d8167cb91817b55a0bfc3"));

        weaponTemplates.put("M416突击步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/96c650dc5cfd7607c0d52036dc4a4f89")));
        weaponTemplates.put("M762突击步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/d5b12753e5c417d36a6790d3b6af9d79")));
        weaponTemplates.put("GROZA突击步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/a11779d0b424a6d82bc07730e2ac2b51")));
        weaponTemplates.put("SCAR-L突击步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/86e5c4470a30027bb8807f567f50841c")));
        weaponTemplates.put("SKS射手步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/f24939b4e9839bee35b69484812ef06f")));
        weaponTemplates.put("Mini14射手步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/1301c9238d91c365cd51f51992c546bc")));
        weaponTemplates.put("Mk14射手步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/870fe8f69c30aee019dc77c57128ba0d")));
        weaponTemplates.put("MK47突击步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/2821d49bf22b06a4d579c69a5164a273")));
        weaponTemplates.put("DP-28轻机枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/3ca365c712b69847449970f623d8011d")));
        weaponTemplates.put("S12K散弹枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/e616a72ee5e0d8d26ea6701cb2500047")));
        weaponTemplates.put("AKM突击步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/403fedb61b2d8167cb91817b55a0bfc3")));
        weaponTemplates.put("莫幸纳甘狙击枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/5802ff07ac7df6de29f659eb8f381336")));
        weaponTemplates.put("Kar98K狙击枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/ad743f99fb390f546105d275c68ef534")));

        weaponTemplates.put("M24狙击枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/4dffd23b27fb55e8cc0b6b9a92d55b81")));
        weaponTemplates.put("AWM狙击枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/65c0086ebc989ebc1a7cf181d0155f0f")));
        weaponTemplates.put("M16A4突击步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/0acbd58dd5424a75aaf5c1d5fc6356a9")));
        weaponTemplates.put("AUG突击步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/651a5c75447af5db298f4d311d298045")));
        weaponTemplates.put("QBU射手步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/c275a72606fbc20068ccd7b842dd20e6")));
        weaponTemplates.put("G36c突击步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/cf5bb1d2383449cb785f3b23d670a1a4")));
        weaponTemplates.put("短管散弹枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/3306315788a65a075d6a0cf094c58ec2")));
        weaponTemplates.put("S686散弹枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/5b6baad0a362ccbba57443f1b65c41f0")));
        weaponTemplates.put("R45手枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/9e566f58a49bf71de56ff756e0d2d491")));
        weaponTemplates.put("SLR射手步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/2f0a95cc1c91e5909b7b1d6937e084fe")));
        weaponTemplates.put("蝎式手枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/44eaf8ab0b0e7554aa7e698cb6d8e4e2")));
        weaponTemplates.put("QBZ突击步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/48e7f3d1af4da6adc491e073e4176e14")));
        weaponTemplates.put("沙漠之鹰手枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/a87ed5e7443354c02f97cd8e69cde23a")));
        weaponTemplates.put("UZI冲锋枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/d5b7c0bc3e42164d178571cf6843df14")));
        weaponTemplates.put("汤姆逊冲锋枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/5bcd09fed8a664bdb8258e2517effa0d")));
        weaponTemplates.put("DBS散弹枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/e7e65d94c727522446826f5fe57ab40c")));
        weaponTemplates.put("VSS射手步枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/c646dd267343dadae78591f3e6622a4d")));
        weaponTemplates.put("P1911手枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/0c4e504b0fa2b03a02164716f386adf5")));
        weaponTemplates.put("P18C手枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/333b7ac1b462c3280e02ef506e221d80")));
        weaponTemplates.put("VECTOR冲锋枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/4d5a6a60289e340edad3ddaebe0d2feb")));
        weaponTemplates.put("P92手枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/64999e05ea0617eabbd711b2a4f9010d")));
        weaponTemplates.put("UMP45冲锋枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/6a8949966962f11c8fcf7b3dfa604062")));
        weaponTemplates.put("M249轻机枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/fa52d276c4a4a2f51043436d6c58fa4e")));
        weaponTemplates.put("野牛冲锋枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/5b23c5a0df8ce69a2d27c0f77239200a")));
        weaponTemplates.put("R1895手枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/f5b11acb2bd3392d194ac246cebb22fa")));
        weaponTemplates.put("MP5K冲锋枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/c7c9399ea851faa62559db89c1d0a52e")));
        weaponTemplates.put("十字弩", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/e39c278c8de967fd792df0d16e0dae76")));
        weaponTemplates.put("Win94狙击枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/01ec19456528886fa5df102c6e96c367")));
        weaponTemplates.put("S1897散弹枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/753228e6e89fe18da01d93c95b182a96")));
        weaponTemplates.put("MG3轻机枪", new ScoredMat(ImageFinder.loadAssetMat(appContext, basePath + "/90c631adbee1c2fa338b7605373d4f1e")));
        weaponEntries = ImageFinder.sortByScore(weaponTemplates);

    }

    // Sub-region of the image in which to look for the given scope template; null for other keys.
    public static org.opencv.core.Rect getRegion(Mat mat, String md5) {
        int width = mat.width();
        int height = mat.height();
        if (md5.equals("f3ccdd27d2000e3f9255a7e3e2c48800")) {
            return new org.opencv.core.Rect(0, 0, width / 5, height);
        } else if (md5.equals("156005c5baf40ff51a327f1c34f2975b")) {
            return null;
        } else if (md5.equals("799bad5a3b514f096e69bbc4a7896cd9")) {
            return new org.opencv.core.Rect(width * 4 / 5, 0, width / 5, height / 2);
        } else if (md5.equals("d0096ec6c83575373e3a21d129ff8fef")) {
            return null;
        } else if (md5.equals("032b2cc936860b03048302d991c3498f")) {
            return new org.opencv.core.Rect(width * 3 / 4, 0, width / 4, height / 2);
        }
        return null;
    }
}
