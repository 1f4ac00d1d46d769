/*
 * Maps a team name to a single canonical country name plus its team kind, so that the same
 * national side written in different languages or spellings compares equal. canonical first
 * deletes each word of the kind from the team name. It then reduces what remains with key to a
 * lowercase, accent-free, punctuation-free string and looks that string up in Names.ALL, a table
 * from every alias to the first name of its group. When the lookup finds nothing, the team name is
 * returned untouched; otherwise the result is the canonical country followed by the trimmed kind.
 * The alias table is built once, when Names is first used, and is only read afterwards.
 */
package app.elvolia;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Canonicalizes national-team names to one country name followed by the team kind. */
final class NationalTeamNames {
    /**
     * Both arguments must be non-null, since a null throws NullPointerException at its first
     * method call. Worked example: team "Brasil Sub 20" with kind "Sub 20" has "Sub" and "20"
     * removed, leaving "Brasil" followed by spaces. key turns that into "brasil", the table gives
     * "brazil", and the result is "brazil Sub 20". With team "Côte d'Ivoire" and an empty kind,
     * the key is "cote ivoire", which is itself the first alias of its group, so the result is
     * "cote ivoire" with nothing appended.
     */
    static String canonical(String normalizedTeam, String normalizedKind) {
        // The stripping happens on a separate variable so that normalizedTeam, kind words
        // included, is still available as the fallback result when no country matches.
        String remainder = normalizedTeam;
        // Trimming before splitting on single spaces avoids leading and trailing empty pieces.
        // Doubled inner spaces, or an empty kind, still produce empty pieces, which the check
        // below skips so that no empty pattern is ever used.
        for (String word : normalizedKind.trim().split(" ")) {
            if (!word.isEmpty()) {
                // Each kind word is used as a regular expression between word boundaries, so
                // removal is case-sensitive and removes every whole-word occurrence wherever it
                // sits in the name. A word inside a longer word, such as "Sub" in "Subotica", is
                // left alone. The replacement is a space rather than nothing so that neighbouring
                // words are not glued together; key later collapses the extra spaces.
                remainder = remainder.replaceAll("\\b" + word + "\\b", " ");
            }
        }

        // The lookup key comes from the remainder alone, so the kind never influences which
        // country is found. Any remainder whose key is not listed as an alias yields null here.
        String canonicalCountry = Names.ALL.get(key(remainder));
        // On a miss, the original team name is returned unchanged, kind words included. On a hit,
        // the country is the lowercase first alias of its group and the trimmed kind is appended
        // after one space. The emptiness test looks at the untrimmed kind, so only a truly empty
        // kind adds nothing.
        return canonicalCountry == null
            ? normalizedTeam
            : canonicalCountry + (normalizedKind.isEmpty() ? "" : " " + normalizedKind.trim());
    }

    /**
     * Reduces a name to the form the aliases are written in. It lowercases with the root locale so
     * results do not vary with the device language, strips accents by NFD decomposition followed
     * by deleting combining marks, and turns every character other than a to z, 0 to 9 and space
     * into a space. It then deletes the short words de, d, a, s, f, c, k and h as whole words and
     * collapses and trims whitespace. Example: "Côte d'Ivoire" becomes "cote d ivoire" after the
     * first three steps and "cote ivoire" at the end.
     */
    private static String key(String value) {
        // The order of steps matters. Marks must be deleted before the character filter, or the
        // "é" in "Brésil" would become a space and split the word. Punctuation must become spaces
        // before the short-word step, so the "d" of "d'" stands alone and matches a word boundary.
        // Letters without a decomposition, such as ß or ø, are not base letters a to z after NFD
        // and therefore turn into spaces.
        return Normalizer.normalize(value.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
            .replaceAll("\\p{M}", "")
            .replaceAll("[^a-z0-9 ]", " ")
            .replaceAll("\\b(de|d|a|s|f|c|k|h)\\b", " ")
            .replaceAll("\\s+", " ")
            .trim();
    }

    /** Country and territory names with their localized aliases, keyed by alias. */
    private static final class Names {
        /**
         * Initialized when Names is first accessed. The JVM's class-initialization locking means
         * every thread sees the completed table. Only canonical reads it.
         */
        static final Map<String, String> ALL = create();

        /**
         * Each group lists aliases separated by |, with the first entry as the canonical name.
         * Every alias, the canonical one included, maps to that first entry, so a canonical name
         * also looks up to itself.
         */
        private static Map<String, String> create() {
            Map<String, String> names = new HashMap<>();
            // Aliases are stored exactly as written and never pass through key, so an entry can
            // only match when it already has key's output shape: lowercase unaccented letters and
            // digits, single spaces, no punctuation, and none of the short words key deletes.
            // Matching is exact on the whole remainder, so any extra word left in a team name,
            // such as a city, prevents a match.
            String[] groups = {
                "afghanistan|afeganistao|afganistan",
                "aland islands|alandinseln|iles aland|ilhas aland|islas aland|isole aland",
                "albania|albanie|albanien",
                "algeria|algerie|algerien|argelia",
                "american samoa|amerikanisch samoa|samoa americaines|samoa americana|samoa americane",
                "andorra|andorre",
                "angola",
                "anguilla|anguila",
                "antarctica|antarctique|antarktis|antartida|antartide",
                "antigua barbuda|antigua e barbuda|antigua et barbuda|antigua und barbuda|antigua y barbuda",
                "argentina|argentine|argentinien",
                "armenia|armenie|armenien",
                "aruba",
                "australia|australie|australien",
                "austria|autriche|osterreich",
                "azerbaijan|aserbaidschan|azerbaidjan|azerbaigian|azerbaijao|azerbaiyan",
                "bahamas",
                "bahrain|bahrein|barein",
                "bangladesh|banglades|bangladesch",
                "barbados|barbade",
                "belarus|bielorrusia|bielorrussia|bielorussia|bielorussie",
                "belgium|belgica|belgien|belgio|belgique",
                "belize|belice",
                "benin",
                "bermuda|bermudas|bermudes",
                "bhutan|bhoutan|butan|butao",
                "bolivia|bolivie|bolivien",
                "bosnia herzegovina|bosnia e herzegovina|bosnia ed erzegovina|bosnia y herzegovina|bosnie herzegovine|bosnien und herzegowina",
                "botswana|botsuana",
                "bouvet island|bouvetinsel|ile bouvet|ilha bouvet|isla bouvet|isola bouvet",
                "brazil|brasil|brasile|brasilien|bresil",
                "british indian ocean territory|britisches territorium im indischen ozean|territoire britannique l ocean indien|territorio britanico del oceano indico|territorio britanico do oceano indico|territorio britannico dell oceano indiano",
                "british virgin islands|britische jungferninseln|iles vierges britanniques|ilhas virgens britanicas|islas virgenes britanicas|isole vergini britanniche",
                "brunei|brunei darussalam",
                "bulgaria|bulgarie|bulgarien",
                "burkina faso|burquina faso",
                "burundi",
                "cambodia|cambodge|cambogia|camboja|camboya|kambodscha",
                "cameroon|camaroes|cameroun|camerun|kamerun",
                "canada|kanada",
                "cape verde|cabo verde|cap vert|capo verde",
                "caribbean netherlands|caraibi olandesi|caribe neerlandes|karibische niederlande|paises baixos caribenhos|pays bas caribeens",
                "cayman islands|iles caimans|ilhas cayman|islas caiman|isole cayman|kaimaninseln",
                "central african republic|repubblica centrafricana|republica centro africana|republica centroafricana|republique centrafricaine|zentralafrikanische republik",
                "chad|chade|ciad|tchad|tschad",
                "chile|chili|cile",
                "china|chine|cina",
                "christmas island|ile christmas|ilha christmas|isla navidad|isola christmas|weihnachtsinsel",
                "cocos keeling islands|iles cocos|ilhas cocos keeling|islas cocos|isole cocos keeling|kokosinseln",
                "colombia|colombie|kolumbien",
                "comoros|comoras|comore|comores|komoren",
                "congo brazzaville|congo|kongo brazzaville|republica do congo",
                "congo kinshasa|kongo kinshasa|republica democratica del congo",
                "cook islands|cookinseln|iles cook|ilhas cook|islas cook|isole cook",
                "costa rica",
                "cote ivoire|costa avorio|costa do marfim",
                "croatia|croacia|croatie|croazia|kroatien",
                "cuba|kuba",
                "curacao|curazao",
                "cyprus|chipre|chypre|cipro|zypern",
                "czechia|cechia|chequia|republica checa|tchequia|tchequie|tschechien",
                "denmark|danemark|danimarca|dinamarca",
                "djibouti|djibuti|dschibuti|gibuti|yibuti",
                "dominica|dominique",
                "dominican republic|dominikanische republik|repubblica dominicana|republica dominicana|republique dominicaine",
                "ecuador|equador|equateur",
                "egypt|agypten|egipto|egito|egitto|egypte",
                "el salvador|salvador",
                "england|inglaterra",
                "equatorial guinea|aquatorialguinea|guine equatorial|guinea ecuatorial|guinea equatoriale|guinee equatoriale",
                "eritrea|eritreia|erythree",
                "estonia|estland|estonie",
                "eswatini|essuatini|esuatini",
                "ethiopia|athiopien|ethiopie|etiopia",
                "falkland islands|falklandinseln|iles malouines|ilhas malvinas|islas malvinas|isole falkland",
                "faroe islands|faroer|iles feroe|ilhas faroe|islas feroe|isole r er",
                "fiji|fidji|fidschi|figi|fiyi",
                "finland|finlande|finlandia|finnland",
                "france|franca|francia|frankreich",
                "french guiana|franzosisch guayana|guayana francesa|guiana francesa|guyana francese|guyane francaise",
                "french polynesia|franzosisch polynesien|polinesia francesa|polinesia francese|polynesie francaise",
                "french southern territories|franzosische sud und antarktisgebiete|terre australi francesi|terres australes francaises|territorios australes franceses|territorios franceses do sul",
                "gabon|gabao|gabun",
                "gambia|gambie",
                "georgia|georgie|georgien",
                "germany|alemanha|alemania|allemagne|deutschland|germania",
                "ghana|gana",
                "gibraltar|gibilterra",
                "greece|grece|grecia|griechenland",
                "greenland|groenland|groenlandia|gronland",
                "grenada|granada|grenade",
                "guadeloupe|guadalupa|guadalupe",
                "guam",
                "guatemala",
                "guernsey|guernesey",
                "guinea|guine|guinee",
                "guinea bissau|guine bissau|guinea bisau|guinee bissau",
                "guyana|guiana",
                "haiti",
                "heard mcdonald islands|heard und mcdonaldinseln|iles heard et macdonald|ilhas heard e mcdonald|islas heard y mcdonald|isole heard e mcdonald",
                "honduras",
                "hong kong sar china|hong kong rae da china|r chinoise hong kong|rae hong kong china|ras di hong kong|sonderverwaltungsregion hongkong",
                "hungary|hongrie|hungria|ungarn|ungheria",
                "iceland|island|islanda|islande|islandia",
                "india|inde|indien",
                "indonesia|indonesie|indonesien",
                "iran|ira",
                "iraq|irak|iraque",
                "ireland|irland|irlanda|irlande",
                "isle of man|ile man|ilha man|isla man|isola di man",
                "israel|israele",
                "italy|italia|italie|italien",
                "jamaica|giamaica|jamaika|jamaique",
                "japan|giappone|japao|japon",
                "jersey",
                "jordan|giordania|jordania|jordanie|jordanien",
                "kazakhstan|cazaquistao|kasachstan|kazajistan|kazakistan",
                "kenya|kenia|quenia",
                "kiribati|quiribati",
                "kuwait|koweit",
                "kyrgyzstan|kirghizistan|kirghizstan|kirgisistan|kirguistan|quirguistao",
                "laos",
                "latvia|letonia|lettland|lettonia|lettonie",
                "lebanon|liban|libano|libanon",
                "lesotho|lesoto",
                "liberia",
                "libya|libia|libye|libyen",
                "liechtenstein",
                "lithuania|litauen|lituania|lituanie",
                "luxembourg|lussemburgo|luxemburg|luxemburgo",
                "macao sar china|macau rae da china|r chinoise macao|rae macao china|ras di macao|sonderverwaltungsregion macau",
                "madagascar|madagaskar",
                "malawi|malaui",
                "malaysia|malaisie|malasia",
                "maldives|maldivas|maldive|malediven",
                "mali",
                "malta|malte",
                "marshall islands|iles marshall|ilhas marshall|islas marshall|isole marshall|marshallinseln",
                "martinique|martinica",
                "mauritania|mauretanien|mauritanie",
                "mauritius|maurice|mauricio",
                "mayotte",
                "mexico|messico|mexiko|mexique",
                "micronesia|micronesie|mikronesien",
                "moldova|moldavia|moldavie|republik moldau",
                "monaco",
                "mongolia|mongolei|mongolie",
                "montenegro",
                "montserrat",
                "morocco|maroc|marocco|marokko|marrocos|marruecos",
                "mozambique|mocambique|mosambik|mozambico",
                "myanmar burma|mianmar birmania|myanmar|myanmar birmania|myanmar birmanie",
                "namibia|namibie",
                "nauru",
                "nepal",
                "netherlands|niederlande|paesi bassi|paises baixos|paises bajos|pays bas",
                "new caledonia|neukaledonien|nouvelle caledonie|nova caledonia|nueva caledonia|nuova caledonia",
                "new zealand|neuseeland|nouvelle zelande|nova zelandia|nueva zelanda|nuova zelanda",
                "nicaragua",
                "niger",
                "nigeria",
                "niue",
                "norfolk island|ile norfolk|ilha norfolk|isla norfolk|isola norfolk|norfolkinsel",
                "north korea|corea del nord|corea del norte|coree du nord|coreia do norte|nordkorea",
                "north macedonia|macedoine du nord|macedonia del nord|macedonia del norte|macedonia do norte|nordmazedonien",
                "northern ireland|irlanda del norte",
                "northern mariana islands|iles mariannes du nord|ilhas marianas do norte|islas marianas del norte|isole marianne settentrionali|nordliche marianen",
                "norway|noruega|norvege|norvegia|norwegen",
                "oman|oma",
                "pakistan|paquistao",
                "palau|palaos",
                "palestinian territories|palastinensische autonomiegebiete|territoires palestiniens|territori palestinesi|territorios palestinos",
                "panama",
                "papua new guinea|papouasie nouvelle guinee|papua neuguinea|papua nova guine|papua nueva guinea|papua nuova guinea",
                "paraguay|paraguai",
                "peru|perou",
                "philippines|filipinas|filippine|philippinen",
                "pitcairn islands|iles pitcairn|ilhas pitcairn|islas pitcairn|isole pitcairn|pitcairninseln",
                "poland|polen|pologne|polonia",
                "portugal|portogallo",
                "puerto rico|porto rico|portorico",
                "qatar|catar|katar",
                "reunion|la reunion|reuniao|riunione",
                "romania|romenia|roumanie|rumania|rumanien",
                "russia|rusia|russie|russland",
                "rwanda|ruanda",
                "samoa",
                "san marino|saint marin",
                "sao tome principe|santo tome y principe|sao tome e principe|sao tome et principe|sao tome und principe",
                "saudi arabia|arabia saudi|arabia saudita|arabie saoudite|saudi arabien",
                "scotland|escocia",
                "senegal",
                "serbia|serbie|serbien|servia",
                "seychelles|seicheles|seychellen",
                "sierra leone|serra leoa|sierra leona",
                "singapore|singapour|singapur|singapura",
                "sint maarten|saint martin partie neerlandaise",
                "slovakia|eslovaquia|slovacchia|slovaquie|slowakei",
                "slovenia|eslovenia|slovenie|slowenien",
                "solomon islands|iles salomon|ilhas salomao|islas salomon|isole salomone|salomonen",
                "somalia|somalie",
                "south africa|africa do sul|afrique du sud|sudafrica|sudafrika",
                "south georgia south sandwich islands|georgia del sud e sandwich australi|georgie du sud et les iles sandwich du sud|ilhas georgia do sul e sandwich do sul|islas georgia del sur y sandwich del sur|sudgeorgien und die sudlichen sandwichinseln",
                "south korea|corea del sud|corea del sur|coree du sud|coreia do sul|sudkorea",
                "south sudan|soudan du sud|sud sudan|sudan del sur|sudao do sul|sudsudan",
                "spain|espagne|espana|espanha|spagna|spanien",
                "sri lanka",
                "st barthelemy|saint barthelemy|san bartolome|sao bartolomeu",
                "st helena|sainte helene|sant elena|santa elena|santa helena",
                "st kitts nevis|saint christophe et nieves|saint kitts e nevis|san cristobal y nieves|sao cristovao e nevis|st kitts und nevis",
                "st lucia|saint lucia|sainte lucie|santa lucia",
                "st martin|saint martin|san martin|sao martinho",
                "st pierre miquelon|saint pierre e miquelon|saint pierre et miquelon|san pedro y miquelon|sao pedro e miquelao|st pierre und miquelon",
                "st vincent grenadines|saint vincent e grenadine|saint vincent et les grenadines|san vicente y las granadinas|sao vicente e granadinas|st vincent und die grenadinen",
                "sudan|soudan|sudao",
                "suriname|surinam",
                "svalbard jan mayen|spitzbergen und jan mayen|svalbard e jan mayen|svalbard et jan mayen|svalbard y jan mayen",
                "sweden|schweden|suecia|suede|svezia",
                "switzerland|schweiz|suica|suisse|suiza|svizzera",
                "syria|siria|syrie|syrien",
                "taiwan",
                "tajikistan|tadjikistan|tadjiquistao|tadschikistan|tagikistan|tayikistan",
                "tanzania|tansania|tanzanie",
                "thailand|tailandia|thailande|thailandia",
                "timor leste|timor est|timor oriental",
                "togo",
                "tokelau",
                "tonga",
                "trinidad tobago|trinidad e tobago|trinidad und tobago|trinidad y tobago|trinite et tobago",
                "tunisia|tunesien|tunez|tunisie",
                "turkiye|turchia|turkei|turquia|turquie",
                "turkmenistan|turcomenistao",
                "turks caicos islands|iles turques et caiques|ilhas turcas e caicos|islas turcas y caicos|isole turks e caicos|turks und caicosinseln",
                "tuvalu",
                "u outlying islands|amerikanische uberseeinseln|iles mineures eloignees des etats unis|ilhas menores distantes dos eua|islas menores alejadas ee uu|isole minori esterne degli stati uniti",
                "u virgin islands|amerikanische jungferninseln|iles vierges des etats unis|ilhas virgens americanas|islas virgenes ee uu|isole vergini americane",
                "uganda|ouganda",
                "ukraine|ucraina|ucrania",
                "united arab emirates|emirados arabes unidos|emirati arabi uniti|emiratos arabes unidos|emirats arabes unis|vereinigte arabische emirate",
                "united kingdom|regno unito|reino unido|royaume uni|vereinigtes konigreich",
                "united states|ee uu|estados unidos|estados unidos america|etats unis|stati uniti|usa|vereinigte staaten",
                "uruguay|uruguai",
                "uzbekistan|ouzbekistan|usbekistan|uzbequistao",
                "vanuatu",
                "vatican city|cidade do vaticano|citta del vaticano|ciudad del vaticano|etat la cite du vatican|vatikanstadt",
                "venezuela",
                "vietnam|viet nam|vietna",
                "wales|gales",
                "wallis futuna|wallis e futuna|wallis et futuna|wallis und futuna|wallis y futuna",
                "western sahara|saara ocidental|sahara occidental|sahara occidentale|westsahara",
                "yemen|iemen|jemen",
                "zambia|sambia|zambie",
                "zimbabwe|simbabwe|zimbabue"
            };
            // Groups are processed in array order and put replaces an earlier value, so an alias
            // listed in two groups would map to the later group's canonical name.
            for (String group : groups) {
                // The pipe is escaped because split takes a regular expression, in which a bare |
                // alternates two empty patterns and would split between every character.
                String[] variants = group.split("\\|");
                for (String variant : variants) {
                    // For example, the group "brazil|brasil|brasile|brasilien|bresil" adds five
                    // entries, all mapping to "brazil".
                    names.put(variant, variants[0]);
                }
            }
            // The map is returned as is and becomes ALL without being copied.
            return names;
        }
    }
}
