/*
 * Stores the app's local data in SQLite through Android's SQLiteOpenHelper. The helper creates
 * five tables when the database is first opened. When the stored version is older than
 * DATABASE_VERSION, it drops and recreates all of them, discarding their rows. Province, city,
 * category and change-log seed rows are inserted only when a caller invokes writeInitialData,
 * which must run after the tables exist and only once per empty schema. All other access goes
 * through three wrappers that take raw SQL strings and run it on the helper's writable database.
 */
package kinerja.kinerjapay.merchant;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper caches the database it opens, so every wrapper below works on the same
 * connection of one instance.
 */
public class KinerjaDB extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 25;

    // Database Name
    private static final String DATABASE_NAME = "kinpay_main";

    /**
     * The constructor does not open the file; the first getWritableDatabase call does, and that is
     * when onCreate or onUpgrade runs.
     */
    public KinerjaDB(Context context){
        // The null factory gives default cursors. Raising the version is the only way a schema
        // change reaches an existing install, and per onUpgrade it empties every table.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only for a database file with no stored version yet; it creates the schema but inserts
     * no rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        // Every key column in this schema is TEXT, so SQLite's type affinity stores integer
        // literals from the seed inserts as text, for example 1 as '1'. With change_desc as the
        // key, each description can appear once, so inserting 'item_info' a second time fails
        // instead of adding a row.
        db.execSQL("CREATE TABLE dt_changes_log(change_desc TEXT PRIMARY KEY, add_info TEXT, changed_on TEXT)");
        // Keyed by user_id, so the table holds at most one row per user.
        db.execSQL("CREATE TABLE dt_login(user_id TEXT PRIMARY KEY, full_name TEXT, merchant_code TEXT, last_login_on TEXT)");
        // The seed rows fill this table positionally as id, province id, name, so the third
        // column, named province_name, receives the city's name.
        db.execSQL("CREATE TABLE dt_city(city_id TEXT PRIMARY KEY, province_id TEXT,province_name TEXT)");
        // Its keys are the values that dt_city's second column refers to; no foreign key is
        // declared, so SQLite does not enforce the link.
        db.execSQL("CREATE TABLE dt_province(province_id TEXT PRIMARY KEY, province_name TEXT)");
        // parent_id points at another row's category_id, and NULL marks a top-level category; the
        // seed data puts 0 or 1 in product_type and display.
        db.execSQL("CREATE TABLE dt_product_category(category_id TEXT PRIMARY KEY, parent_id TEXT, product_type TEXT, category_name TEXT, display TEXT)");
    }

    /**
     * The version arguments are ignored, so every upgrade is a full reset: login rows and seed
     * rows are lost, and writeInitialData must be called again to restore the reference data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS dt_changes_log");
        // With no foreign keys declared, the drop order does not matter, and IF EXISTS lets the
        // reset succeed on a database that lacks some of these tables.
        db.execSQL("DROP TABLE IF EXISTS dt_login");
        db.execSQL("DROP TABLE IF EXISTS dt_city");
        db.execSQL("DROP TABLE IF EXISTS dt_province");
        db.execSQL("DROP TABLE IF EXISTS dt_product_category");

        // Create tables again
        onCreate(db);
    }

    /**
     * Each insert is a separate statement with no enclosing transaction. If one fails, for example
     * with a primary key conflict because the rows are already present, execSQL throws, the later
     * inserts are skipped and the earlier ones stay committed. Call it only on freshly created
     * tables.
     */
    public void writeInitialData(KinerjaDB dbm){
        // Two change-log rows keyed 'item_info' and 'app_version'; the third value goes into
        // changed_on as plain text.
        ExecuteSQL("INSERT INTO dt_changes_log VALUES ('item_info','-','2014-12-22'),('app_version','1.0.10','2014-12-9')");
        // Inserts 34 provinces with ids 1 to 34 in one multi-row VALUES statement. Backquoted
        // table names are accepted by SQLite as quoted identifiers.
        ExecuteSQL("INSERT INTO `dt_province` VALUES (1,'Bengkulu'),(2,'DKI Jakarta'),(3,'Bali'),(4,'Bangka Belitung'),(5,'Banten'),(6,'DI Yogyakarta'),(7,'Gorontalo'),(8,'Papua Barat'),(9,'Jambi'),(10,'Jawa Barat'),(11,'Jawa Tengah'),(12,'Jawa Timur'),(13,'Kalimantan Barat'),(14,'Kalimantan Selatan'),(15,'Kalimantan Tengah'),(16,'Kalimantan Timur'),(17,'Kepulauan Riau'),(18,'Lampung'),(19,'Maluku'),(20,'Maluku Utara'),(21,'Nanggroe Aceh Darussalam (NAD)'),(22,'Nusa Tenggara Barat (NTB)'),(23,'Nusa Tenggara Timur (NTT)'),(24,'Papua'),(25,'Riau'),(26,'Sulawesi Barat'),(27,'Sulawesi Selatan'),(28,'Sulawesi Tengah'),(29,'Sulawesi Tenggara'),(30,'Sulawesi Utara'),(31,'Sumatera Barat'),(32,'Sumatera Selatan'),(33,'Sumatera Utara'),(34,'Kalimantan Utara')");
        // Cities are split across statements by blocks of up to 100 ids, and gaps such as id 35
        // are allowed because the key only needs to be unique. Each tuple is city id, province id,
        // name: (51,33,'Medan') files Medan under province 33, Sumatera Utara.
        ExecuteSQL("INSERT INTO `dt_city` VALUES (1,21,'Meulaboh'),(2,21,'Blangpidie'),(3,21,'Kota Jantho'),(4,21,'Calang'),(5,21,'Tapak Tuan'),(6,21,'Singkil'),(7,21,'Karang Baru'),(8,21,'Takengon'),(9,21,'Kutacane'),(10,21,'Idi Rayeuk'),(11,21,'Lhoksukon'),(12,21,'Simpang Tiga Redelong'),(13,21,'Bireuen'),(14,21,'Blang Kejeren'),(15,21,'Suka Makmue'),(16,21,'Sigli'),(17,21,'Meureudu'),(18,21,'Sinabang'),(19,21,'Banda Aceh'),(20,21,'Langsa'),(21,21,'Lhokseumawe'),(22,21,'Sabang'),(23,21,'Subulussalam'),(24,33,'Kisaran'),(25,33,'Limapuluh'),(26,33,'Sidikalang'),(27,33,'Lubuk Pakam'),(28,33,'Dolok Sanggul'),(29,33,'Kabanjahe'),(30,33,'Rantau Prapat'),(31,33,'Kota Pinang'),(32,33,'Aek Kanopan'),(33,33,'Stabat'),(34,33,'Panyabungan'),(36,33,'Lahomi'),(37,33,'Teluk Dalam'),(38,33,'Lotu'),(39,33,'Sibuhuan'),(40,33,'Gunung Tua'),(41,33,'Salak'),(42,33,'Pangururan'),(43,33,'Sei Rampah'),(44,33,'Raya'),(45,33,'Sipirok'),(46,33,'Pandan'),(47,33,'Tarutung'),(48,33,'Balige'),(49,33,'Binjai Kota'),(50,33,'Gunungsitoli'),(51,33,'Medan'),(52,33,'Padangsidempuan'),(53,33,'Pematangsiantar'),(54,33,'Sibolga'),(55,33,'Tanjungbalai'),(56,33,'Tebing Tinggi'),(57,25,'Bengkalis'),(58,25,'Tembilahan'),(59,25,'Rengat'),(60,25,'Bangkinang'),(61,25,'Taluk Kuantan'),(62,25,'Pangkalan Kerinci'),(63,25,'Ujung Tanjung'),(64,25,'Bagan Siapi-api'),(65,25,'Pasir Pengaraian'),(66,25,'Siak Sri Indrapura'),(67,25,'Selatpanjang'),(68,25,'Dumai'),(69,25,'Pekanbaru'),(70,17,'Bandar Seri Bentan'),(71,17,'Tanjung Balai Karimun'),(72,17,'Terempa'),(73,17,'Daik'),(74,17,'Lingga'),(75,17,'Ranai'),(76,17,'Bunguran Timur'),(77,17,'Batam'),(78,17,'Tanjung Pinang'),(79,9,'Muara Bulian'),(80,9,'Muara Bungo'),(81,9,'Siulak'),(82,9,'Bangko'),(83,9,'Sengeti'),(84,9,'Sarolangun'),(85,9,'Kuala Tungkal'),(86,9,'Muara Sabak'),(87,9,'Muara Tebo'),(88,9,'Jambi'),(89,9,'Sungai Penuh'),(90,1,'Kota Manna'),(91,1,'Karang Tinggi'),(92,1,'Arga Makmur'),(93,1,'Bintuhan'),(94,1,'Kepahiang'),(95,1,'Muara Aman'),(96,1,'Mukomuko'),(97,1,'Curup'),(98,1,'Tais'),(99,1,'Bengkulu'),(100,32,'Pangkalan Balai')");
        // Continues the city ids from 101 to 200 in the same column order; rows are grouped by
        // province id, for example 145 to 171 under 10, Jawa Barat.
        ExecuteSQL("INSERT INTO `dt_city` VALUES (101,32,'Tebing Tinggi'),(102,32,'Lahat'),(103,32,'Muara Enim'),(104,32,'Sekayu'),(105,32,'Muara Beliti Baru'),(106,32,'Indralaya'),(107,32,'Kota Kayu Agung'),(108,32,'Baturaja'),(109,32,'Muaradua'),(110,32,'Martapura'),(111,32,'Lubuklinggau'),(112,32,'Pagar Alam'),(113,32,'Palembang'),(114,32,'Prabumulih'),(115,4,'Sungai Liat'),(116,4,'Toboali'),(117,4,'Mentok'),(118,4,'Koba'),(119,4,'Tanjung Pandan'),(120,4,'Manggar'),(121,4,'Pangkal Pinang'),(122,18,'Gunung Sugih'),(123,18,'Kotabumi'),(124,18,'Kalianda'),(125,18,'Liwa'),(126,18,'Menggala'),(127,18,'Kota Agung'),(128,18,'Blambangan Umpu'),(129,18,'Sukadana'),(130,18,'Gedong Tataan'),(131,18,'Pringsewu'),(132,18,'Mesuji'),(133,18,'Tulang Bawang Tengah'),(134,18,'Krui'),(135,18,'Bandar Lampung'),(136,18,'Metro'),(137,5,'Tigaraksa'),(138,5,'Ciruas'),(139,5,'Rangkasbitung'),(140,5,'Pandeglang'),(141,5,'Tangerang'),(142,5,'Serang'),(143,5,'Cilegon'),(144,5,'Ciputat'),(145,10,'Soreang'),(146,10,'Ngamprah'),(147,10,'Cikarang'),(148,10,'Cibinong'),(149,10,'Ciamis'),(150,10,'Cianjur'),(151,10,'Sumber'),(152,10,'Garut'),(153,10,'Indramayu'),(154,10,'Karawang'),(155,10,'Kuningan'),(156,10,'Majalengka'),(157,10,'Parigi'),(158,10,'Purwakarta'),(159,10,'Subang'),(160,10,'Pelabuanratu'),(161,10,'Sumedang'),(162,10,'Singaparna'),(163,10,'Bandung'),(164,10,'Banjar'),(165,10,'Bekasi'),(166,10,'Bogor'),(167,10,'Cimahi'),(168,10,'Cirebon'),(169,10,'Depok'),(170,10,'Cisaat'),(171,10,'Tasikmalaya'),(172,2,'Pulau Pramuka'),(173,2,'Jakarta Barat'),(174,2,'Jakarta Pusat'),(175,2,'Jakarta Selatan'),(176,2,'Jakarta Timur'),(177,2,'Jakarta Utara'),(178,11,'Banjarnegara'),(179,11,'Purwokerto'),(180,11,'Batang'),(181,11,'Blora'),(182,11,'Boyolali'),(183,11,'Brebes'),(184,11,'Bumiayu'),(185,11,'Cilacap'),(186,11,'Demak'),(187,11,'Purwodadi'),(188,11,'Jepara'),(189,11,'Karanganyar'),(190,11,'Kebumen'),(191,11,'Kendal'),(192,11,'Klaten'),(193,11,'Kudus'),(194,11,'Mungkid'),(195,11,'Pati'),(196,11,'Kajen'),(197,11,'Pemalang'),(198,11,'Purbalingga'),(199,11,'Purworejo'),(200,11,'Rembang')");
        // Covers ids 201 to 300. Missing ids such as 245, 272 and 293 leave no rows and raise no
        // error.
        ExecuteSQL("INSERT INTO `dt_city` VALUES (201,11,'Ungaran'),(202,11,'Sragen'),(203,11,'Sukoharjo'),(204,11,'Slawi'),(205,11,'Temanggung'),(206,11,'Wonogiri'),(207,11,'Wonosobo'),(208,11,'Magelang'),(209,11,'Pekalongan'),(210,11,'Salatiga'),(211,11,'Semarang'),(212,11,'Surakarta'),(213,11,'Tegal'),(214,12,'Bangkalan'),(215,12,'Banyuwangi'),(216,12,'Kanigoro'),(217,12,'Bojonegoro'),(218,12,'Bondowoso'),(219,12,'Gresik'),(220,12,'Jember'),(221,12,'Jombang'),(222,12,'Kediri'),(223,12,'Lamongan'),(224,12,'Lumajang'),(225,12,'Madiun'),(226,12,'Magetan'),(227,12,'Kepanjen'),(228,12,'Mojokerto'),(229,12,'Nganjuk'),(230,12,'Ngawi'),(231,12,'Pacitan'),(232,12,'Pamekasan'),(233,12,'Pasuruan'),(234,12,'Ponorogo'),(235,12,'Kraksaan'),(236,12,'Sampang'),(237,12,'Sidoarjo'),(238,12,'Situbondo'),(239,12,'Sumenep'),(240,12,'Trenggalek'),(241,12,'Tuban'),(242,12,'Tulungagung'),(243,12,'Batu'),(244,12,'Blitar'),(246,12,'Malang'),(247,12,'Probolinggo'),(248,12,'Surabaya'),(249,6,'Bantul'),(250,6,'Wonosari'),(251,6,'Wates'),(252,6,'Sleman'),(253,6,'Yogyakarta'),(254,3,'Badung'),(255,3,'Bangli'),(256,3,'Singaraja'),(257,3,'Gianyar'),(258,3,'Negara'),(259,3,'Karangasem'),(260,3,'Klungkung'),(261,3,'Tabanan'),(262,3,'Denpasar'),(263,22,'Raba'),(264,22,'Dompu'),(265,22,'Mataram'),(266,22,'Praya'),(267,22,'Selong'),(268,22,'Tanjung'),(269,22,'Sumbawa Besar'),(270,22,'Taliwang'),(271,22,'Bima'),(273,23,'Kalabahi'),(274,23,'Atambua'),(275,23,'Ende'),(276,23,'Larantuka'),(277,23,'Kupang'),(278,23,'Lewoleba'),(279,23,'Ruteng'),(280,23,'Labuan Bajo'),(281,23,'Borong'),(282,23,'Bajawa'),(283,23,'Mbay'),(284,23,'Baa'),(285,23,'Seba'),(286,23,'Maumere'),(287,23,'Waikabubak'),(288,23,'Tambolaka'),(289,23,'Waibakul'),(290,23,'Waingapu'),(291,23,'Soe'),(292,23,'Kefamenanu'),(294,13,'Bengkayang'),(295,13,'Putussibau'),(296,13,'Sukadana'),(297,13,'Ketapang'),(298,13,'Sungai Raya'),(299,13,'Ngabang'),(300,13,'Nanga Pinoh')");
        // Covers ids 301 to 400. Each province's block here starts where the previous one ends, so
        // the province is known only from the second value in each tuple.
        ExecuteSQL("INSERT INTO `dt_city` VALUES (301,13,'Mempawah'),(302,13,'Sambas'),(303,13,'Sanggau'),(304,13,'Sekadau'),(305,13,'Sintang'),(306,13,'Pontianak'),(307,13,'Singkawang'),(308,14,'Paringin'),(309,14,'Martapura'),(310,14,'Marabahan'),(311,14,'Kandangan'),(312,14,'Barabai'),(313,14,'Amuntai'),(314,14,'Kotabaru'),(315,14,'Tanjung'),(316,14,'Batulicin'),(317,14,'Pelaihari'),(318,14,'Rantau'),(319,14,'Banjarbaru'),(320,14,'Banjarmasin'),(321,15,'Buntok'),(322,15,'Tamiang Layang'),(323,15,'Muara Teweh'),(324,15,'Kuala Kurun'),(325,15,'Kuala Kapuas'),(326,15,'Kasongan'),(327,15,'Pangkalan Bun'),(328,15,'Sampit'),(329,15,'Nanga Bulik'),(330,15,'Purukcahu'),(331,15,'Pulang Pisau'),(332,15,'Sukamara'),(333,15,'Kuala Pembuang'),(334,15,'Palangka Raya'),(335,16,'Tanjungredep'),(336,16,'Sendawar'),(337,16,'Tenggarong'),(338,16,'Sangatta'),(339,16,'Batu Bulan'),(340,16,'Tanah Grogot'),(341,16,'Penajam'),(342,16,'Balikpapan'),(343,16,'Bontang'),(344,16,'Samarinda'),(345,34,'Tanjungselor'),(346,34,'Malinau'),(347,34,'Nunukan'),(348,34,'Tideng Pale'),(349,34,'Tarakan'),(350,7,'Marisa/Tilamuta'),(351,7,'Suwawa'),(352,7,'Gorontalo'),(353,7,'Kwandang'),(354,7,'Marisa'),(355,27,'Bantaeng'),(356,27,'Barru'),(357,27,'Watampone'),(358,27,'Bulukumba'),(359,27,'Enrekang'),(360,27,'Sungguminasa'),(361,27,'Jeneponto'),(362,27,'Benteng'),(363,27,'Belopa'),(364,27,'Malili'),(365,27,'Masamba'),(366,27,'Turikale'),(367,27,'Pangkajene'),(368,27,'Pinrang'),(369,27,'Pangkajene Sidenreng'),(370,27,'Sinjai'),(371,27,'Watan Soppeng'),(372,27,'Pattalassang'),(373,27,'Makale'),(374,27,'Rantepao'),(375,27,'Sengkang'),(376,27,'Makassar'),(377,27,'Palopo'),(378,27,'Parepare'),(379,29,'Rumbia'),(380,29,'Pasarwajo'),(381,29,'Buranga'),(382,29,'Kolaka'),(383,29,'Tirawuta'),(384,29,'Lasusua'),(385,29,'Unaaha'),(386,29,'Langara'),(387,29,'Andolo'),(388,29,'Wanggudu'),(389,29,'Raha'),(390,29,'Wangi-Wangi'),(391,29,'Bau-Bau'),(392,29,'Kendari'),(393,28,'Luwuk'),(394,28,'Banggai'),(395,28,'Buol'),(396,28,'Donggala'),(397,28,'Bungku'),(398,28,'Parigi'),(399,28,'Poso'),(400,28,'Ampana')");
        // 'Kotamobagu' appears twice, as 404 and 416. Both rows are kept because only city_id is
        // unique and names are not constrained.
        ExecuteSQL("INSERT INTO `dt_city` VALUES (401,28,'Toli-Toli'),(402,28,'Sigi Biromaru'),(403,28,'Palu'),(404,30,'Kotamobagu'),(405,30,'Bolaang Uki'),(406,30,'Tutuyan'),(407,30,'Boroko'),(408,30,'Tahuna'),(409,30,'Ondong Siau'),(410,30,'Melonguane'),(411,30,'Tondano'),(412,30,'Amurang'),(413,30,'Ratahan'),(414,30,'Airmadidi'),(415,30,'Bitung'),(416,30,'Kotamobagu'),(417,30,'Manado'),(418,30,'Tomohon'),(419,26,'Majene'),(420,26,'Mamasa'),(421,26,'Mamuju'),(422,26,'Pasangkayu'),(423,26,'Polewali'),(424,19,'Namlea'),(425,19,'Namrole'),(426,19,'Dobo'),(427,19,'Tiakur'),(428,19,'Masohi'),(429,19,'Langgur'),(430,19,'Saumlaki'),(431,19,'Piru'),(432,19,'Bula'),(433,19,'Ambon'),(434,19,'Tual'),(435,20,'Jailolo'),(436,20,'Weda'),(437,20,'Tobelo'),(438,20,'Labuha'),(439,20,'Sanana'),(440,20,'Maba'),(441,20,'Morotai Selatan'),(442,20,'Ternate'),(443,20,'Soasiu'),(444,24,'Agats'),(445,24,'Biak'),(446,24,'Tanah Merah'),(447,24,'Tigi'),(448,24,'Kigamani'),(449,24,'Sugapa'),(450,24,'Sentani'),(451,24,'Wamena'),(452,24,'Waris'),(453,24,'Serui'),(454,24,'Tiom'),(455,24,'Burmeso'),(456,24,'Kobakma'),(457,24,'Kepi'),(458,24,'Merauke'),(459,24,'Timika'),(460,24,'Nabire'),(461,24,'Kenyam'),(462,24,'Enarotali'),(463,24,'Oksibil'),(464,24,'Ilaga'),(465,24,'Kotamulia'),(466,24,'Sarmi'),(467,24,'Sorendiweri'),(468,24,'Karubaga'),(469,24,'Botawa'),(470,24,'Sumohai'),(471,24,'Elelim'),(472,24,'Jayapura'),(473,8,'Fakfak'),(474,8,'Kaimana'),(475,8,'Manokwari'),(476,8,'Ransiki'),(477,8,'Kumurkek'),(478,8,'Anggi'),(479,8,'Waisai'),(480,8,'Sorong'),(481,8,'Teminabuan'),(482,8,'Fef'),(483,8,'Bintuni'),(485,8,'Rasiei'),(486,31,'Lubuk Basung'),(487,31,'Pulau Punjung'),(488,31,'Tuapejat'),(489,31,'Sarilamak'),(490,31,'Parit Malintang'),(491,31,'Lubuk Sikaping'),(492,31,'Simpang Empat'),(493,31,'Painan'),(494,31,'Muaro Sijunjung'),(495,31,'Arosuka'),(496,31,'Padang Aro'),(497,31,'Batusangkar'),(498,31,'Bukittinggi'),(499,31,'Padang'),(500,31,'Padangpanjang')");
        // The final rows add extra cities across many provinces, reusing names already present,
        // such as 'Gorontalo' at 352 and 508, under new ids.
        ExecuteSQL("INSERT INTO `dt_city` VALUES (501,31,'Pariaman'),(502,31,'Payakumbuh'),(503,31,'Sawahlunto'),(504,31,'Solok'),(505,28,'Salakan'),(506,4,'Muntok'),(507,16,'Tanjung Redeb'),(508,7,'Gorontalo'),(509,2,'Koja'),(510,12,'Pare'),(511,23,'Oelamasi'),(512,22,'Gerung'),(513,12,'Caruban'),(514,12,'Mojokerto'),(515,33,'Gunung Sitoli'),(516,12,'Pasuruan'),(517,8,'Aimas'),(518,10,'Palabuhanratu'),(519,10,'Sukabumi'),(520,29,'Batauga'),(521,29,'Labungkari'),(522,16,'Ujoh Bilang'),(523,23,'Betun'),(524,26,'Tobadak'),(525,28,'Kolonodale'),(526,29,'Sawerigadi'),(527,32,'Rupit'),(528,32,'Talang Ubi'),(529,20,'Daruba'),(530,20,'Bobong'),(531,27,'Sidenreng'),(532,33,'Serdang Bedagai'),(533,33,'Simalungun')");
        // Tuple order is category_id, parent_id, product_type, category_name, display. Children
        // may precede their parent in the list, as with 16 before 7, since nothing checks the
        // link. Tracing 'Rambut': 12 has parent 11 'Kecantikan', whose parent is 1 'Fashion',
        // whose parent is NULL, so that branch is three levels deep. Rows with product_type 1 form
        // a separate tree, and some of its rows have display set to 0.
        ExecuteSQL("INSERT INTO `dt_product_category` VALUES (0,NULL,0,'Others',1),(16,7,0,'Atasan',1),(1,NULL,0,'Fashion',1),(2,NULL,0,'Electronic',1),(3,NULL,0,'Hobby',1),(4,NULL,0,'Reading',1),(5,NULL,0,'Household',1),(6,1,0,'Tas',1),(7,1,0,'Pakaian',1),(8,1,0,'Parfum',1),(9,1,0,'Jam Tangan',1),(10,1,0,'Batu & Perhiasan',1),(11,1,0,'Kecantikan',1),(12,11,0,'Rambut',1),(13,11,0,'Wajah',1),(14,11,0,'Tubuh',1),(15,1,0,'Lainnya',1),(17,7,0,'Bawahan',1),(18,7,0,'Gaun',1),(19,2,0,'Komputer',1),(20,2,0,'HP',1),(21,2,0,'Aksesoris HP',1),(22,2,0,'Aksesoris Komputer',1),(23,2,0,'Speaker',1),(24,2,0,'Lainnya',1),(25,20,0,'HP Bekas',1),(26,21,0,'Tongsis & Tomsis',1),(27,21,0,'Kartu Perdana',1),(28,21,0,'Data Cable',1),(29,21,0,'Earphone',1),(30,21,0,'Memory Card (SD)',1),(31,21,0,'Power Bank',1),(32,21,0,'Charger',1),(33,21,0,'Baterai',1),(34,21,0,'Casing',1),(35,21,0,'Screen Guard',1),(36,21,0,'Stylus',1),(37,21,0,'Gantungan HP',1),(38,22,0,'Mouse',1),(39,22,0,'Keyboard',1),(40,22,0,'Speaker',1),(41,22,0,'Cooling',1),(42,22,0,'Keyboard Protector',1),(43,19,0,'PC',1),(44,19,0,'Laptop',1),(45,19,0,'Mother Board',1),(46,19,0,'Processor',1),(47,19,0,'Memory',1),(48,19,0,'Casing',1),(49,19,0,'Storage',1),(50,19,0,'Optical Drive',1),(51,19,0,'VGA',1),(52,19,0,'Printer',1),(53,19,0,'Scanner',1),(54,19,0,'Sound Card',1),(55,7,0,'Pakaian Bayi',1),(56,7,0,'Sepatu & Sandal',1),(57,3,0,'Musik',1),(58,3,0,'Fotografi',1),(59,3,0,'Olahraga',1),(60,3,0,'Otomotif',1),(61,3,0,'Pajangan',1),(62,3,0,'Mainan',1),(63,3,0,'Lainnya',1),(64,5,0,'Dapur',1),(65,5,0,'Kebun',1),(66,5,0,'Jam',1),(67,5,0,'Meja',1),(68,5,0,'Kursi',1),(69,5,0,'Lampu',1),(70,5,0,'Lemari',1),(71,5,0,'Lainnya',1),(72,5,0,'TV',1),(73,4,0,'Buku',1),(74,4,0,'Majalah',1),(75,4,0,'Komik',1),(76,4,0,'Novel',1),(77,4,0,'Lainnya',1),(78,20,0,'HP',1),(82,NULL,1,'Pulsa HP',1),(81,NULL,1,'Lainnya',1),(80,NULL,1,'Belanja',0),(79,NULL,1,'Makanan',0),(83,NULL,1,'Game',1),(84,NULL,1,'Pulsa Elektrik',1),(85,80,1,'KinerjaPay',0),(86,80,1,'Hotel',1),(87,80,1,'Karaoke',1),(88,80,1,'Salon',1),(89,80,1,'Lainnya',1),(90,85,1,'MLM Membership',0),(91,19,0,'Software',1),(92,85,1,'Voucher',1),(93,NULL,1,'Tiket Nonton',1),(94,1,0,'Kesehatan',1),(95,NULL,1,'Travel',1)");
    }

    /**
     * Runs exactly one statement and returns nothing, so it cannot be used for queries that return
     * rows. SQLite errors such as constraint violations surface as SQLException.
     */
    public void ExecuteSQL(String query) {
        this.getWritableDatabase().execSQL(query);
    }

    /**
     * Returns an open Cursor that the caller must close. No selection arguments are passed, so any
     * values must already be embedded in the query string.
     */
    public Cursor SelectQuery(String query) {
        // The database is opened writable even for reads, so the first call here can also trigger
        // onCreate or onUpgrade.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cr = db.rawQuery(query , null);
        return cr;
    }

    /**
     * Removes every row of the named table but keeps its schema; the name is concatenated into the
     * statement unquoted, and an empty table leaves nothing to delete.
     */
    public void DeleteQuery(String tbl){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+tbl);
    }
}
