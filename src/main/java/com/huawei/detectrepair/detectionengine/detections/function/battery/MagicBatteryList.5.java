package com.huawei.detectrepair.detectionengine.detections.function.battery;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a single fixed list of six-character code strings and nothing else. It has no methods, so
 * any lookup or matching rule lives in whatever code reads the field.
 */
public class MagicBatteryList
{
    /**
     * The final modifier fixes only the reference. The list itself is an ArrayList that can still
     * be modified, so any add or remove made through this field is seen by every reader for as
     * long as the class stays loaded. The double-brace form builds an anonymous subclass of
     * ArrayList, so getClass() is not ArrayList.class. Equality with other lists still compares by
     * contents.
     */
    public static final List<String> batteryCodes4= new ArrayList<String>() {
         {
            // This instance initializer runs once, while the static field is being initialized,
            // and fills the list before any reader can see it. Each entry is exactly six digits
            // with leading zeros. String comparison is by exact text, so a value such as "2" or
            // "0002" will not equal "000002". Values read from elsewhere must be padded to the
            // same width before they are compared. Entries appear in ascending order, each listed
            // once. Because every entry has the same width, text order and numeric order agree
            // here; for example, "000999" sorts before "001002". That means an ordered search over
            // the list stays valid only while new entries are inserted in their sorted place with
            // the same six-digit width.
            add("000002");add("000006");add("000007");add("000009");add("000013");add("000018");add("000020");add("000021");add("000025");add("000026");
            // There are ten entries per row. The gaps between values are part of the data, so they
            // must not be filled in by assuming a continuous range.
            add("000033");add("000034");add("000037");add("000039");add("000041");add("000052");add("000054");add("000057");add("000064");add("000065");
            add("000066");add("000067");add("000073");add("000078");add("000079");add("000082");add("000084");add("000085");add("000087");add("000088");
            add("000089");add("000090");add("000094");add("000101");add("000103");add("000104");add("000105");add("000106");add("000107");add("000108");
            add("000109");add("000110");add("000112");add("000113");add("000114");add("000116");add("000117");add("000118");add("000122");add("000124");
            add("000127");add("000129");add("000134");add("000137");add("000138");add("000141");add("000142");add("000143");add("000145");add("000146");
            add("000148");add("000149");add("000153");add("000154");add("000155");add("000157");add("000158");add("000160");add("000161");add("000164");
            add("000165");add("000166");add("000167");add("000168");add("000169");add("000171");add("000173");add("000177");add("000178");add("000179");
            add("000180");add("000183");add("000185");add("000186");add("000187");add("000189");add("000190");add("000191");add("000192");add("000193");
            add("000194");add("000196");add("000197");add("000198");add("000200");add("000201");add("000202");add("000203");add("000204");add("000206");
            add("000207");add("000208");add("000210");add("000212");add("000213");add("000214");add("000215");add("000217");add("000218");add("000219");
            add("000221");add("000222");add("000223");add("000224");add("000225");add("000229");add("000231");add("000232");add("000235");add("000236");
            add("000239");add("000242");add("000243");add("000244");add("000247");add("000251");add("000252");add("000253");add("000254");add("000255");
            add("000256");add("000257");add("000258");add("000261");add("000262");add("000266");add("000267");add("000269");add("000271");add("000272");
            add("000274");add("000278");add("000280");add("000282");add("000284");add("000285");add("000290");add("000291");add("000296");add("000297");
            add("000299");add("000300");add("000301");add("000302");add("000303");add("000306");add("000307");add("000309");add("000311");add("000313");
            add("000314");add("000315");add("000316");add("000321");add("000323");add("000324");add("000325");add("000327");add("000328");add("000331");
            add("000334");add("000335");add("000336");add("000337");add("000340");add("000342");add("000343");add("000344");add("000345");add("000347");
            add("000348");add("000350");add("000351");add("000354");add("000355");add("000356");add("000360");add("000361");add("000363");add("000364");
            add("000365");add("000366");add("000367");add("000368");add("000369");add("000370");add("000371");add("000372");add("000373");add("000374");
            add("000375");add("000376");add("000378");add("000379");add("000382");add("000383");add("000385");add("000387");add("000388");add("000395");
            add("000398");add("000399");add("000400");add("000401");add("000402");add("000403");add("000404");add("000406");add("000408");add("000410");
            add("000411");add("000412");add("000413");add("000414");add("000416");add("000421");add("000422");add("000424");add("000425");add("000426");
            add("000427");add("000431");add("000432");add("000434");add("000437");add("000438");add("000439");add("000444");add("000446");add("000448");
            add("000451");add("000453");add("000454");add("000456");add("000457");add("000458");add("000459");add("000460");add("000461");add("000462");
            add("000464");add("000466");add("000469");add("000470");add("000471");add("000473");add("000474");add("000475");add("000477");add("000479");
            add("000480");add("000482");add("000483");add("000488");add("000491");add("000493");add("000494");add("000497");add("000498");add("000499");
            add("000500");add("000501");add("000503");add("000504");add("000505");add("000509");add("000516");add("000517");add("000518");add("000519");
            add("000521");add("000522");add("000523");add("000524");add("000525");add("000526");add("000527");add("000528");add("000530");add("000531");
            add("000532");add("000534");add("000535");add("000537");add("000541");add("000544");add("000547");add("000548");add("000549");add("000550");
            add("000555");add("000556");add("000558");add("000560");add("000563");add("000564");add("000565");add("000571");add("000573");add("000574");
            add("000575");add("000577");add("000578");add("000579");add("000580");add("000581");add("000582");add("000583");add("000587");add("000588");
            add("000589");add("000590");add("000591");add("000593");add("000596");add("000598");add("000601");add("000603");add("000604");add("000606");
            add("000607");add("000609");add("000611");add("000612");add("000614");add("000616");add("000617");add("000621");add("000622");add("000624");
            add("000625");add("000626");add("000630");add("000632");add("000633");add("000636");add("000638");add("000640");add("000642");add("000650");
            add("000651");add("000652");add("000656");add("000657");add("000662");add("000663");add("000664");add("000665");add("000671");add("000672");
            add("000677");add("000678");add("000679");add("000680");add("000681");add("000685");add("000686");add("000687");add("000689");add("000692");
            add("000694");add("000698");add("000702");add("000704");add("000708");add("000710");add("000711");add("000718");add("000720");add("000723");
            add("000724");add("000729");add("000731");add("000732");add("000735");add("000736");add("000738");add("000739");add("000741");add("000742");
            add("000746");add("000747");add("000753");add("000754");add("000755");add("000758");add("000761");add("000762");add("000763");add("000764");
            add("000766");add("000768");add("000770");add("000772");add("000773");add("000774");add("000777");add("000778");add("000779");add("000780");
            add("000781");add("000782");add("000783");add("000784");add("000788");add("000789");add("000792");add("000793");add("000796");add("000797");
            add("000801");add("000802");add("000803");add("000805");add("000806");add("000807");add("000808");add("000811");add("000813");add("000815");
            add("000817");add("000818");add("000822");add("000824");add("000825");add("000826");add("000828");add("000829");add("000830");add("000832");
            add("000836");add("000840");add("000841");add("000842");add("000845");add("000847");add("000848");add("000849");add("000853");add("000856");
            add("000860");add("000861");add("000863");add("000864");add("000865");add("000866");add("000868");add("000869");add("000873");add("000875");
            add("000876");add("000877");add("000879");add("000880");add("000881");add("000882");add("000883");add("000886");add("000887");add("000888");
            add("000890");add("000891");add("000893");add("000895");add("000896");add("000898");add("000900");add("000902");add("000903");add("000906");
            add("000907");add("000909");add("000911");add("000912");add("000913");add("000914");add("000916");add("000919");add("000920");add("000922");
            add("000924");add("000934");add("000935");add("000936");add("000937");add("000939");add("000942");add("000943");add("000944");add("000946");
            add("000947");add("000949");add("000950");add("000951");add("000952");add("000953");add("000955");add("000956");add("000957");add("000958");
            add("000961");add("000962");add("000963");add("000964");add("000965");add("000966");add("000967");add("000969");add("000970");add("000972");
            add("000973");add("000974");add("000975");add("000976");add("000979");add("000981");add("000982");add("000983");add("000985");add("000986");
            // This row crosses from three-digit to four-digit values ("000999" to "001002"). The
            // zero padding keeps both widths at six characters, so text order still matches
            // numeric order.
            add("000988");add("000989");add("000990");add("000991");add("000992");add("000994");add("000997");add("000998");add("000999");add("001002");
            add("001003");add("001004");add("001005");add("001009");add("001010");add("001012");add("001013");add("001014");add("001015");add("001019");
            add("001020");add("001023");add("001026");add("001027");add("001029");add("001030");add("001032");add("001033");add("001034");add("001035");
            add("001038");add("001039");add("001040");add("001041");add("001042");add("001043");add("001044");add("001046");add("001047");add("001048");
            add("001049");add("001052");add("001053");add("001054");add("001056");add("001057");add("001059");add("001060");add("001061");add("001062");
            add("001066");add("001068");add("001069");add("001070");add("001072");add("001073");add("001075");add("001076");add("001077");add("001078");
            add("001079");add("001080");add("001082");add("001084");add("001087");add("001088");add("001090");add("001092");add("001093");add("001097");
            add("001100");add("001101");add("001102");add("001104");add("001105");add("001107");add("001110");add("001112");add("001113");add("001114");
            add("001115");add("001116");add("001119");add("001120");add("001122");add("001124");add("001125");add("001126");add("001128");add("001129");
            add("001131");add("001132");add("001133");add("001135");add("001136");add("001139");add("001140");add("001141");add("001144");add("001146");
            add("001153");add("001155");add("001157");add("001159");add("001166");add("001167");add("001168");add("001170");add("001173");add("001175");
            add("001178");add("001179");add("001180");add("001182");add("001183");add("001185");add("001186");add("001187");add("001189");add("001192");
            add("001193");add("001198");add("001199");add("001200");add("001203");add("001205");add("001206");add("001207");add("001210");add("001211");
            add("001212");add("001213");add("001215");add("001216");add("001218");add("001219");add("001220");add("001221");add("001230");add("001232");
            add("001234");add("001235");add("001237");add("001240");add("001246");add("001248");add("001250");add("001252");add("001253");add("001254");
            add("001255");add("001256");add("001258");add("001260");add("001261");add("001262");add("001264");add("001265");add("001266");add("001270");
            add("001272");add("001275");add("001276");add("001278");add("001281");add("001282");add("001283");add("001285");add("001286");add("001287");
            add("001289");add("001291");add("001292");add("001294");add("001295");add("001301");add("001304");add("001306");add("001307");add("001308");
            add("001311");add("001312");add("001313");add("001315");add("001316");add("001317");add("001318");add("001319");add("001320");add("001321");
            add("001322");add("001323");add("001324");add("001325");add("001326");add("001328");add("001329");add("001330");add("001336");add("001340");
            add("001341");add("001342");add("001343");add("001344");add("001348");add("001350");add("001351");add("001353");add("001357");add("001358");
            add("001360");add("001361");add("001363");add("001364");add("001367");add("001368");add("001369");add("001370");add("001371");add("001372");
            add("001374");add("001377");add("001378");add("001379");add("001380");add("001381");add("001382");add("001383");add("001384");add("001386");
            add("001387");add("001388");add("001389");add("001392");add("001393");add("001394");add("001395");add("001397");add("001398");add("001399");
            add("001400");add("001401");add("001404");add("001405");add("001406");add("001409");add("001411");add("001416");add("001419");add("001420");
            add("001421");add("001422");add("001423");add("001424");add("001425");add("001426");add("001427");add("001431");add("001433");add("001436");
            add("001437");add("001441");add("001442");add("001443");add("001446");add("001449");add("001452");add("001455");add("001456");add("001457");
            add("001459");add("001461");add("001462");add("001463");add("001464");add("001465");add("001466");add("001467");add("001470");add("001472");
            // This last row is shorter, with six entries. Eighty-one full rows of ten plus these
            // six make 816 entries, ranging from "000002" to "001499". A contains lookup on an
            // ArrayList scans in order, so a miss compares against all 816 entries.
            add("001477");add("001481");add("001486");add("001490");add("001493");add("001499");
        }
    };
}
