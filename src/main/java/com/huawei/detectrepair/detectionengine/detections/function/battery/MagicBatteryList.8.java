package com.huawei.detectrepair.detectionengine.detections.function.battery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class of Magic Battery Code List Retreive
 */
public class MagicBatteryList {

    /**
     * 17124 BatteryCodeList
     */
    public static final List<String> m17124 = new ArrayList<String>() {
        {
            // Codes are compared as Strings, so the leading zeros matter. "000192" matches only
            // "000192"; neither "192" nor the integer 192 would equal it.
            add("000192");
            add("001151");
            add("001219");
            add("002319");
            add("002569");
        }
    };
    /**
     * 17201 BatteryCodeList
     */
    public static final List<String> m17201 = new ArrayList<String>() {
        {
            add("001643");
            add("001978");
            add("003693");
            add("003697");
            add("003784");
            add("003785");
            add("003808");
            add("003912");
            add("003914");
            add("003921");
            add("003967");
        }
    };
    /**
     * 17209 BatteryCodeList
     */
    public static final List<String> m17209 = new ArrayList<String>() {
        {
            add("000460");
            add("000574");
        }
    };
    /**
     * 17320 BatteryCodeList
     */
    public static final List<String> m17320 = new ArrayList<String>() {
        {
            add("000217");
            add("000812");
            add("001007");
        }
    };
    /**
     * 17323 BatteryCodeList
     */
    public static final List<String> m17323 = new ArrayList<String>() {
        {
            // A list with a single code is still an ordinary mutable ArrayList, so it can take
            // more codes later without changing its type or its entry in dateMap.
            add("000095");
        }
    };
    /**
     * 17324 BatteryCodeList
     */
    public static final List<String> m17324 = new ArrayList<String>() {
        {
            add("001856");
            add("002634");
            add("004106");
        }
    };
    /**
     * 17330 BatteryCodeList
     */
    public static final List<String> m17330 = new ArrayList<String>() {
        {
            add("000766");
        }
    };
    /**
     * 17331 BatteryCodeList
     */
    public static final List<String> m17331 = new ArrayList<String>() {
        {
            add("001261");
            add("002315");
        }
    };
    /**
     * 17406 BatteryCodeList
     */
    public static final List<String> m17406 = new ArrayList<String>() {
        {
            add("001010");
            add("001197");
            add("001201");
            add("001228");
            add("001248");
            add("001273");
            add("001409");
            add("001526");
            add("001686");
            add("001689");
        }
    };

    /**
     * 170418 BatteryCodeList
     */
    public static final List<String> m17418 = new ArrayList<String>() {
        {
            add("000008");
            add("000081");
            add("000082");
            add("000084");
            add("000086");
            add("000089");
            add("000093");
            add("000094");
            add("000100");
            add("000105");
            add("000108");
            add("000110");
            add("000112");
            add("000113");
            add("000114");
        }
    };
    /**
     * 170511 BatteryCodeList
     */
    public static final List<String> m17511 = new ArrayList<String>() {
        {
            // A battery code alone does not identify an entry; only the pair of date key and code
            // does. For example, "000192" is listed both here and under "17124", and "000084" is
            // listed here, under "17418" and under "17512".
            add("000026");
            add("000074");
            add("000079");
            add("000084");
            add("000088");
            add("000089");
            add("000105");
            add("000107");
            add("000133");
            add("000165");
            add("000171");
            add("000172");
            add("000174");
            add("000184");
            add("000186");
            add("000189");
            add("000190");
            add("000191");
            add("000192");
            add("000195");
            add("000202");
            add("000204");
            add("000211");
            add("000220");
            add("000223");
            add("000227");
            add("000238");
            add("000253");
            add("000268");
            add("000283");
            add("000289");
            add("000319");
            add("000322");
            add("000323");
            add("000331");
            add("000342");
            add("000347");
            add("000369");
            add("000375");
            add("000391");
            add("000392");
            add("000396");
            add("000399");
            add("000401");
            add("000424");
            add("000433");
            add("000439");
            add("000451");
            add("000453");
            add("000454");
            add("000462");
            add("000483");
            add("000484");
            add("000489");
            add("000490");
            add("000491");
            add("000496");
            add("000497");
            add("000502");
            add("000503");
            add("000510");
            add("000521");
            add("000533");
            add("000538");
            add("000545");
            add("000604");
            add("000629");
            add("000634");
            add("000676");
            add("000688");
            add("000696");
            add("000717");
            add("000718");
            add("000723");
            add("000761");
            add("000762");
            add("000775");
            add("000776");
            add("000803");
            add("000806");
            add("000814");
            add("000846");
            add("000893");
            add("000896");
            add("000911");
            add("000926");
            add("000929");
            add("000931");
            add("000943");
            add("000945");
            add("000946");
            add("000947");
            add("000948");
            add("000952");
            add("000960");
            add("000968");
            add("000976");
            add("000979");
            add("000983");
            add("000991");
            add("000994");
            add("001003");
            add("001034");
            add("001061");
            add("001065");
            add("001077");
            add("001090");
            add("001095");
            add("001108");
            add("001115");
            add("001118");
            add("001180");
            add("001183");
            add("001192");
            add("001194");
            add("001195");
            add("001197");
            add("001201");
            add("001207");
            add("001210");
            add("001212");
            add("001214");
            add("001271");
            add("001359");
            add("001401");
            add("001405");
            add("001422");
            add("001439");
            add("001448");
            add("001450");

            // The blank lines inside this initializer only group the entries visually; the list
            // contents and their order are the same as if there were none.
            add("001688");
            add("001690");
            add("001710");
            add("001715");
            add("001780");
            add("001781");
            add("001794");
            add("001811");
            add("001821");
            add("001823");
            add("001826");
            add("001836");
            add("001838");
            add("001889");

            add("001894");
            add("001905");
            add("001922");
            add("001934");
            add("001951");
            add("001956");
            add("001982");

            add("002009");
            add("002013");
            add("002022");
            add("002039");
            add("002040");
            add("002050");
            add("002054");
            add("002064");
            add("002070");
            add("002081");
            add("002089");

            add("002091");
            add("002100");
            add("002105");
            add("002116");
            add("002131");
            add("002141");
            add("002143");
            add("002148");
            add("002151");
            add("002161");
            add("002166");
            add("002233");
            add("002245");
            add("002254");
            add("002266");
            add("002275");
            add("002280");
            add("002293");
            add("002297");
            add("002298");

            add("002344");
            add("002356");
            add("002358");
            add("002369");
            add("002382");
            add("002384");
            add("002395");
            add("002396");
            add("002437");
            add("002508");
            add("002540");

            add("002577");
            add("002579");
            add("002601");
            add("002611");
            add("002650");
            add("002653");
            add("002673");
            add("002677");
            add("002678");
            add("002690");

            add("002699");
            add("002705");
            add("002714");
            add("002731");
            add("002756");
            add("002758");
            add("002772");
            add("002773");
            add("002774");
            add("002789");
            add("002793");
            add("002804");
            add("002810");
            add("002813");
            add("002822");
            add("002838");
            add("002845");
            add("002846");
            add("002848");
            add("002852");
            add("002853");
            add("002866");
            add("002868");
            add("002871");
            add("002872");
            add("002879");
            add("002882");
            add("002886");
            add("002893");
            add("002894");
            add("002896");
            add("002897");
            add("002899");
            add("002904");
            add("002914");
            add("002916");
            add("002917");
            add("002918");
            add("002923");
            add("002936");
            add("002950");
            add("002953");
            add("002956");
            add("002979");
            add("002983");
            add("002994");
            add("003000");
            add("003001");
            add("003005");
            add("003014");
            add("003030");
            add("003032");
            add("003035");
            add("003046");
            add("003049");
            add("003057");
            add("003084");
            add("003090");
            add("003111");
            add("003112");
            add("003114");
            add("003120");
            add("003154");
            add("003160");
        }
    };
    /**
     * 170512 BatteryCodeList
     */
    public static final List<String> m17512 = new ArrayList<String>() {
        {
            // Entries in each list are written in ascending order, which makes it easy to spot
            // gaps and repeats by eye. ArrayList itself enforces neither order nor uniqueness, so
            // an added repeat would simply be stored twice.
            add("000013");
            add("000019");
            add("000037");
            add("000063");
            add("000080");
            add("000084");
            add("000090");

            add("000100");
            add("000103");
            add("000108");
            add("000113");
            add("000139");
            add("000147");
            add("000172");
            add("000235");
            add("000277");
            add("000278");
            add("000288");
            add("000289");
            add("000297");
            add("000321");
            add("000325");

            add("000328");
            add("000339");
            add("000341");
            add("000345");
            add("000357");
            add("000360");
            add("000367");
            add("000385");
            add("000401");

            add("000410");
            add("000477");
            add("000488");
            add("000494");
            add("000498");
            add("000499");
            add("000502");
            add("000534");
            add("000536");
            add("000557");

            add("000571");
            add("000645");
            add("000675");
            add("000682");
            add("000703");
            add("000718");
            add("000785");
            add("000792");
            add("000793");
            add("000848");

            add("000886");
            add("000895");
            add("000926");
            add("000931");
            add("000934");
            add("000937");
            add("000958");
            add("000965");
            add("000973");
            add("000999");

            add("001005");
            add("001006");
            add("001010");
            add("001015");
            add("001023");
            add("001025");
            add("001026");
            add("001027");
            add("001029");
            add("001036");
            add("001044");
            add("001047");
            add("001049");
            add("001051");
            add("001053");
            add("001054");
            add("001055");
            add("001059");
            add("001060");
            add("001062");
            add("001068");
            add("001079");
            add("001082");
            add("001083");
            add("001089");
            add("001094");
            add("001095");
            add("001096");
            add("001102");
            add("001106");
            add("001108");
            add("001111");
            add("001112");
            add("001115");
            add("001117");
            add("001122");
            add("001127");
            add("001128");
            add("001139");
            add("001142");
            add("001144");
            add("001147");
            add("001157");
            add("001158");
            add("001159");
            add("001161");
            add("001172");
            add("001173");
            add("001174");
            add("001176");
            add("001184");
            add("001185");
            add("001186");
            add("001190");
            add("001192");
            add("001193");
            add("001194");
            add("001200");
            add("001201");
            add("001203");
            add("001204");
            add("001206");
            add("001211");
            add("001217");
            add("001223");
            add("001229");
            add("001232");
            add("001244");
            add("001248");
            add("001251");
            add("001265");
            add("001274");
            add("001275");
            add("001278");
            add("001281");
            add("001282");
            add("001286");
            add("001289");
            add("001290");
            add("001292");
            add("001293");
            add("001294");
            add("001295");
            add("001302");
            add("001303");
            add("001307");
            add("001317");
            add("001333");
            add("001334");
            add("001336");
            add("001338");
            add("001346");
            add("001347");
            add("001364");
            add("001366");
            add("001367");
            add("001368");
            add("001371");
            add("001381");
            add("001387");
            add("001391");
            add("001396");
            add("001404");
            add("001405");
            add("001406");
            add("001416");
            add("001417");
            add("001419");
            add("001423");
            add("001424");
            add("001428");
            add("001441");
            add("001451");
            add("001460");
            add("001463");
            add("001464");
            add("001466");
            add("001469");
            add("001472");
            add("001473");
            add("001474");
            add("001478");
            add("001479");
            add("001486");
            add("001490");
            add("001497");
            add("001498");
            add("001500");
            add("001531");
            add("001536");
            add("001860");
            add("001887");

        }
    };
    /**
     * 170513 BatteryCodeList
     */
    public static final List<String> m17513 = new ArrayList<String>() {
        {
            add("000261");
            add("000263");
            add("000404");
            add("000457");
            add("000487");
            add("000490");
            add("000491");
            add("000560");
            add("000571");
            add("000572");
            add("000680");
            add("000798");
            add("000855");
            add("000901");
            add("000904");
            add("000950");
            add("000953");
            add("001000");
        }
    };
    /**
     * 170515 BatteryCodeList
     */
    public static final List<String> m17515 = new ArrayList<String>() {
        {
            add("000360");
            add("000588");
            add("000601");
            add("000822");
            add("000986");
            add("001067");
            add("001196");
            add("001232");
            add("001357");
        }
    };
    /**
     * 170516 BatteryCodeList
     */
    public static final List<String> m17516 = new ArrayList<String>() {
        {
            add("000012");
            add("000042");
            add("000103");
            add("000405");
            add("001005");
            add("001223");
        }
    };
    /**
     * 170517 BatteryCodeList
     */
    public static final List<String> m17517 = new ArrayList<String>() {
        {
            add("000208");
            add("000266");
            add("000954");
            add("001388");
        }
    };
    /**
     * 170518 BatteryCodeList
     */
    public static final List<String> m17518 = new ArrayList<String>() {
        {
            add("000355");
            add("000409");
        }
    };
    /**
     * 170519 BatteryCodeList
     */
    public static final List<String> m17519 = new ArrayList<String>() {
        {
            add("000370");
            add("001000");
            add("001033");
            add("001064");
            add("001224");
            add("001226");
            add("001243");
            add("001255");
            add("001259");
            add("001261");
            add("001279");
            add("001285");
            add("001315");
        }
    };
    /**
     * 170522 BatteryCodeList
     */
    public static final List<String> m17522 = new ArrayList<String>() {
        {
            add("000087");
            add("000103");
            add("000542");
            add("001316");
            add("001384");
            add("001389");
            add("001408");
            add("001466");
            add("001501");
        }
    };
    /**
     * 170524 BatteryCodeList
     */
    public static final List<String> m17524 = new ArrayList<String>() {
        {
            add("000525");
            add("001013");
            add("001118");
            add("001135");
            add("001144");
            add("001154");
            add("001250");
            add("001326");
            add("001428");
            add("001470");
            add("001471");
            add("001472");
            add("001481");
            add("001482");
            add("001486");
            add("001487");
            add("001488");
            add("001491");
        }
    };
    /**
     * 170525 BatteryCodeList
     */
    public static final List<String> m17525 = new ArrayList<String>() {
        {
            add("000031");
            add("000639");
            add("000837");
            add("000981");
        }
    };
    /**
     * 170526 BatteryCodeList
     */
    public static final List<String> m17526 = new ArrayList<String>() {
        {
            add("000203");
            add("000208");
            add("000273");
            add("000334");
            add("000361");
            add("000401");
            add("000414");
            add("000988");
            add("001003");
            add("001032");
            add("001055");
            add("001104");
            add("001105");
            add("001146");
            add("001180");
            add("001187");
            add("001363");
            add("001370");
            add("001413");
            add("001450");
            add("001467");
        }
    };
    /**
     * 170531 BatteryCodeList
     */
    public static final List<String> m17531 = new ArrayList<String>() {
        {
            add("000120");
            add("000742");
            add("000746");
            add("000829");
        }
    };
    /**
     * 170603 BatteryCodeList
     */
    public static final List<String> m17603 = new ArrayList<String>() {
        {
            add("000772");
            add("001489");
        }
    };
    /**
     * 170607 BatteryCodeList
     */
    public static final List<String> m17607 = new ArrayList<String>() {
        {
            add("000624");
            add("001939");
        }
    };
    /**
     * 170608 BatteryCodeList
     */
    public static final List<String> m17608 = new ArrayList<String>() {
        {
            add("000262");
            add("000560");
            add("000578");
            add("000597");
            add("000626");
            add("000750");
            add("000753");
            add("000777");
            add("000782");
            add("000919");
            add("000920");
            add("000926");
            add("001007");
            add("001033");
            add("001083");
            add("001193");
            add("001266");
            add("001276");
            add("001428");
            add("001439");
            add("001475");
        }
    };
    /**
     * 170610 BatteryCodeList
     */
    public static final List<String> m17610 = new ArrayList<String>() {
        {
            add("000248");
            add("000292");
        }
    };
    /**
     * 170618 BatteryCodeList
     */
    public static final List<String> m17618 = new ArrayList<String>() {
        {
            add("000335");
            add("000569");
            add("000576");
            add("000589");
        }
    };
    /**
     * 170725 BatteryCodeList
     */
    public static final List<String> m17725 = new ArrayList<String>() {
        {
            add("000242");
            add("000315");
            add("000365");
        }
    };
    /**
     * 170821 BatteryCodeList
     */
    public static final List<String> m17821 = new ArrayList<String>() {
        {
            add("000011");
            add("000012");
            add("000048");
            add("000049");
            add("000133");
            add("000149");
            add("000208");
            add("000256");
            add("000298");
            add("000299");
            add("000352");
            add("000444");
            add("000476");
            add("000579");
        }
    };
    /**
     * 170822 BatteryCodeList
     */
    public static final List<String> m17822 = new ArrayList<String>() {
        {
            add("000576");
            add("000700");
            add("000737");
            add("000738");
            add("000923");
            add("000947");
            add("001107");
            add("001167");
            add("001426");
            add("001442");
            add("001462");
            add("001508");
            add("001583");
            add("001600");
        }
    };
    /**
     * 170823 BatteryCodeList
     */
    public static final List<String> m17823 = new ArrayList<String>() {
        {
            add("000043");
            add("000108");
            add("000273");
        }
    };
    /**
     * 170824 BatteryCodeList
     */
    public static final List<String> m17824 = new ArrayList<String>() {
        {
            add("000803");
            add("000960");
        }
    };
    /**
     * 170829 BatteryCodeList
     */
    public static final List<String> m17829 = new ArrayList<String>() {
        {
            add("002498");
            add("002543");
            add("002558");
            add("002580");
            add("002630");
            add("002634");
            add("002757");
            add("002808");
            add("002825");
            add("002931");
        }
    };
    /**
     * 170830 BatteryCodeList
     */
    public static final List<String> m17830 = new ArrayList<String>() {
        {
            add("000309");
            add("000754");
            add("000757");
            add("000793");
            add("000794");
            add("000800");
            add("000801");
            add("000806");
        }
    };
    /**
     * 170908 BatteryCodeList
     */
    public static final List<String> m17908 = new ArrayList<String>() {
        {
            add("000057");
            add("000058");
            add("000060");
            add("000076");
            add("000098");
            add("000100");
            add("000148");
            add("000205");
            add("000244");
            add("000272");
            add("000386");
            add("000400");
            add("000480");
            add("000535");
            add("000560");
        }
    };
    /**
     * 170909 BatteryCodeList
     */
    public static final List<String> m17909 = new ArrayList<String>() {
        {
            add("001059");
            add("001403");
        }
    };
    /**
     * 170914 BatteryCodeList
     */
    public static final List<String> m17914 = new ArrayList<String>() {
        {
            add("000234");
        }
    };
    /**
     * 170916 BatteryCodeList
     */
    public static final List<String> m17916 = new ArrayList<String>() {
        {
            add("001465");
            add("002167");
        }
    };
    /**
     * 17A23 BatteryCodeList
     */
    public static final List<String> m17A23 = new ArrayList<String>() {
        {
            add("000030");
        }
    };
    /**
     * 17A26 BatteryCodeList
     */
    public static final List<String> m17A26 = new ArrayList<String>() {
        {
            add("000069");
        }
    };
    /**
     * 17A27 BatteryCodeList
     */
    public static final List<String> m17A27 = new ArrayList<String>() {
        {
            add("000797");
        }
    };
    /**
     * 17B22 BatteryCodeList
     */
    public static final List<String> m17B22 = new ArrayList<String>() {
        {
            add("000057");
        }
    };

    /**
     * Battery code lists keyed by date code
     */
    public static final Map<String, List<String>> dateMap = new HashMap<String, List<String>>() {
        {
            // Every list field must be declared above this map. Static fields initialize in
            // textual order, so these puts read lists that are already filled. If the map were
            // moved above the lists, the puts would run first and store null values, with no
            // compile error, because the references sit inside an anonymous class body.
            put("16C13", m16C13);
            put("16C16", m16C16);
            put("16C18", m16C18);
            put("16C27", m16C27);
            put("16C30", m16C30);
            put("17105", m17105);
            put("17106", m17106);
            put("17107", m17107);
            put("17111", m17111);
            put("17112", m17112);
            put("17116", m17116);
            put("17117", m17117);
            put("17120", m17120);
            put("17121", m17121);
            // Putting the same key twice keeps only the later list. Adding a date here therefore
            // replaces any earlier list for that key and does not merge the two.
            put("17124", m17124);
            put("17201", m17201);
            put("17209", m17209);

            put("17316", m17316);
            put("17317", m17317);
            put("17320", m17320);
            put("17323", m17323);
            put("17324", m17324);
            put("17330", m17330);
            put("17331", m17331);

            put("17406", m17406);
            put("17407", m17407);
            put("17408", m17408);
            put("17410", m17410);
            put("17412", m17412);

            put("17413", m17413);
            put("17418", m17418);
            put("17511", m17511);
            put("17512", m17512);
            put("17513", m17513);
            put("17515", m17515);
            put("17516", m17516);
            put("17517", m17517);
            put("17518", m17518);
            put("17519", m17519);
            put("17522", m17522);
            put("17524", m17524);
            put("17525", m17525);
            put("17526", m17526);
            put("17531", m17531);
            put("17603", m17603);
            put("17607", m17607);
            put("17608", m17608);
            put("17610", m17610);
            put("17618", m17618);
            put("17725", m17725);
            put("17821", m17821);
            put("17822", m17822);
            put("17823", m17823);
            put("17824", m17824);
            put("17829", m17829);
            put("17830", m17830);
            put("17908", m17908);
            put("17909", m17909);
            put("17914", m17914);
            put("17916", m17916);
            // Keys are matched by exact String equality, so letters within a key are
            // case-sensitive: "17a23" would not find the list stored under "17A23".
            put("17A23", m17A23);
            put("17A26", m17A26);
            put("17A27", m17A27);
            put("17B22", m17B22);
        }
    };

}
