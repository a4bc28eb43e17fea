-- Source of src/main/assets/databases/quran.db, the database MyDatabase opens through
-- SQLiteAssetHelper (version 32). Rebuild it with: sh src/main/db/build.sh
-- Made-up sample rows: surah 1 (verses 1-7, page 1, its verse 1 is the bismillah) and surah 2
-- verses 1-6 (pages 2 and 3, bismillah shown before it), juz 1. Verse ids run on across surahs;
-- word ids of surah 2 start at 85 as in surah_audio_data.json.
--
-- quran_surah.bismillah: 1 when the bismillah (verse id 1) is shown before the surah.
-- quran_verse.mathurat_page_number: the Al-Mathurat page of the verse, 0 when not in it.
-- quran_word.rules: one comma-separated entry per character of text_madani, a tajwid rule "1".."14"
--   or empty. quran_word.waqaf: "<type>,<flags>", type 1 ibtida, 2 waqaf, 0 none.
-- quran_word.audio_*_list: per qari (audio_source_list), word start/end in seconds in the verse audio.
-- quran_punctuation.char_type: 'end' (text_madani NULL: the verse-number badge), 'pause' (a waqaf
--   mark, text_simple its code "21".."26") or 'rub-el-hizb'.
-- quran_linemark.type: 'surah' (surah header line) or 'bismillah', placed above a verse 1 line.

PRAGMA user_version = 32;
BEGIN;

CREATE TABLE quran_surah (id INTEGER PRIMARY KEY, name TEXT, name_trans TEXT, name_display TEXT,
    type TEXT, verse_count INTEGER, bismillah INTEGER);
CREATE TABLE quran_verse (id INTEGER PRIMARY KEY, surah_id INTEGER, verse_number INTEGER,
    text_madani TEXT, page_number INTEGER, juz_number INTEGER, hizb_number INTEGER,
    rub_number INTEGER, mathurat_page_number INTEGER, translation_en TEXT, translation_ms TEXT,
    translation_id TEXT, show_page_no INTEGER, show_juz_no INTEGER);
CREATE TABLE quran_word (id INTEGER PRIMARY KEY, verse_id INTEGER, text_madani TEXT,
    text_simple TEXT, translation_en TEXT, translation_ms TEXT, translation_id TEXT, rules TEXT,
    waqaf TEXT, arrangement INTEGER, audio_source_list TEXT, audio_time_start_list TEXT,
    audio_time_end_list TEXT, line_number INTEGER);
CREATE TABLE quran_punctuation (id INTEGER PRIMARY KEY, verse_id INTEGER, char_type TEXT,
    text_madani TEXT, text_simple TEXT, arrangement INTEGER);
CREATE TABLE quran_linemark (id INTEGER PRIMARY KEY, page_number INTEGER, line_number INTEGER,
    type TEXT, surah_id INTEGER);

INSERT INTO quran_surah VALUES
(1, 'الفاتحة', 'Al-Fatihah', 'Al-Fatihah', 'Makkiyah', 7, 0),
(2, 'البقرة', 'Al-Baqarah', 'Al-Baqarah', 'Madaniyah', 286, 1);

INSERT INTO quran_linemark VALUES
(1, 1, 1, 'surah', 1),
(2, 2, 1, 'surah', 2),
(3, 2, 2, 'bismillah', 2);

INSERT INTO quran_verse VALUES
(1, 1, 1, 'بسم الله الرحمن الرحيم', 1, 1, 1, 1, 1, 'In the name of Allah, the All-Merciful, the Ever-Merciful.', 'Dengan nama Allah, Yang Maha Pemurah, lagi Maha Mengasihani.', 'Dengan nama Allah Yang Maha Pengasih, Maha Penyayang.', 1, 1),
(2, 1, 2, 'الحمد لله رب العالمين', 1, 1, 1, 1, 1, 'All praise belongs to Allah, Lord of all the worlds.', 'Segala puji bagi Allah, Tuhan sekalian alam.', 'Segala puji bagi Allah, Tuhan seluruh alam.', 0, 0),
(3, 1, 3, 'الرحمن الرحيم', 1, 1, 1, 1, 1, 'The All-Merciful, the Ever-Merciful.', 'Yang Maha Pemurah, lagi Maha Mengasihani.', 'Yang Maha Pengasih, Maha Penyayang.', 0, 0),
(4, 1, 4, 'مالك يوم الدين', 1, 1, 1, 1, 1, 'Master of the Day of Judgement.', 'Yang menguasai hari pembalasan.', 'Pemilik hari pembalasan.', 0, 0),
(5, 1, 5, 'إياك نعبد وإياك نستعين', 1, 1, 1, 1, 1, 'You alone we worship, and You alone we ask for help.', 'Hanya Engkau yang kami sembah, dan hanya kepada Engkau kami memohon pertolongan.', 'Hanya kepada Engkau kami menyembah dan hanya kepada Engkau kami mohon pertolongan.', 0, 0),
(6, 1, 6, 'اهدنا الصراط المستقيم', 1, 1, 1, 1, 1, 'Guide us along the straight path.', 'Tunjukilah kami jalan yang lurus.', 'Tunjukilah kami jalan yang lurus.', 0, 0),
(7, 1, 7, 'صراط الذين أنعمت عليهم غير المغضوب عليهم ولا الضالين', 1, 1, 1, 1, 1, 'The path of those You have blessed, not of those who earned anger, nor of those who went astray.', 'Jalan orang yang Engkau beri nikmat, bukan jalan orang yang dimurkai dan bukan pula orang yang sesat.', 'Jalan orang yang telah Engkau beri nikmat, bukan jalan mereka yang dimurkai dan bukan pula mereka yang sesat.', 0, 0),
(8, 2, 1, 'الم', 2, 1, 1, 1, 2, 'Alif Lam Mim.', 'Alif Lam Mim.', 'Alif Lam Mim.', 1, 0),
(9, 2, 2, 'ذلك الكتاب لا ريب فيه هدى للمتقين', 2, 1, 1, 1, 2, 'This is the Book in which there is no doubt, a guidance for the mindful.', 'Kitab ini tiada keraguan padanya, petunjuk bagi orang yang bertakwa.', 'Kitab ini tidak ada keraguan padanya, petunjuk bagi mereka yang bertakwa.', 0, 0),
(10, 2, 3, 'الذين يؤمنون بالغيب ويقيمون الصلاة ومما رزقناهم ينفقون', 2, 1, 1, 1, 2, 'Who believe in the unseen, keep up the prayer, and spend from what We have given them.', 'Iaitu orang yang beriman kepada yang ghaib, mendirikan solat dan membelanjakan sebahagian rezeki yang Kami berikan kepada mereka.', 'Yaitu mereka yang beriman kepada yang gaib, mendirikan salat, dan menafkahkan sebagian rezeki yang Kami berikan kepada mereka.', 0, 0),
(11, 2, 4, 'والذين يؤمنون بما أنزل إليك وما أنزل من قبلك وبالآخرة هم يوقنون', 2, 1, 1, 1, 2, 'And who believe in what was sent down to you and what was sent down before you, and are certain of the Hereafter.', 'Dan orang yang beriman kepada apa yang diturunkan kepadamu dan apa yang diturunkan sebelummu, serta yakin akan hari akhirat.', 'Dan mereka yang beriman kepada apa yang diturunkan kepadamu dan apa yang diturunkan sebelummu, serta yakin akan adanya akhirat.', 0, 0),
(12, 2, 5, 'أولئك على هدى من ربهم وأولئك هم المفلحون', 2, 1, 1, 1, 2, 'It is they who follow guidance from their Lord, and it is they who will succeed.', 'Merekalah yang mendapat petunjuk daripada Tuhan mereka, dan merekalah orang yang berjaya.', 'Merekalah yang mendapat petunjuk dari Tuhan mereka, dan merekalah orang-orang yang beruntung.', 0, 0),
(13, 2, 6, 'إن الذين كفروا سواء عليهم أأنذرتهم أم لم تنذرهم لا يؤمنون', 3, 1, 1, 2, 0, 'As for those who disbelieve, it is the same to them whether you warn them or not: they will not believe.', 'Sesungguhnya orang kafir, sama sahaja bagi mereka sama ada engkau beri peringatan atau tidak, mereka tidak akan beriman.', 'Sesungguhnya orang-orang kafir, sama saja bagi mereka engkau beri peringatan atau tidak, mereka tidak akan beriman.', 1, 1);

INSERT INTO quran_word VALUES
(1, 1, 'بسم', 'بسم', 'in the name', 'dengan nama', 'dengan nama', ',,', '0,', 1, 'alafasy', '0.0', '0.9', 2),
(2, 1, 'الله', 'الله', 'of Allah', 'Allah', 'Allah', ',12,,', '0,', 2, 'alafasy', '1.0', '1.9', 2),
(3, 1, 'الرحمن', 'الرحمن', 'the All-Merciful', 'Yang Maha Pemurah', 'Yang Maha Pengasih', ',12,,,,', '0,', 3, 'alafasy', '2.0', '2.9', 2),
(4, 1, 'الرحيم', 'الرحيم', 'the Ever-Merciful', 'Yang Maha Mengasihani', 'Yang Maha Penyayang', ',12,,,1,', '2,e', 4, 'alafasy', '3.0', '3.9', 2),
(5, 2, 'الحمد', 'الحمد', 'all praise', 'segala puji', 'segala puji', ',,,,5', '0,', 6, 'alafasy', '0.0', '0.9', 3),
(6, 2, 'لله', 'لله', 'to Allah', 'bagi Allah', 'bagi Allah', ',,', '0,', 7, 'alafasy', '1.0', '1.9', 3),
(7, 2, 'رب', 'رب', 'Lord', 'Tuhan', 'Tuhan', ',5', '0,', 8, 'alafasy', '2.0', '2.9', 3),
(8, 2, 'العالمين', 'العالمين', 'of the worlds', 'sekalian alam', 'seluruh alam', ',,,1,,,1,', '2,e', 9, 'alafasy', '3.0', '3.9', 3),
(9, 3, 'الرحمن', 'الرحمن', 'the All-Merciful', 'Yang Maha Pemurah', 'Yang Maha Pengasih', ',12,,,,', '0,', 11, 'alafasy', '0.0', '0.9', 4),
(10, 3, 'الرحيم', 'الرحيم', 'the Ever-Merciful', 'Yang Maha Mengasihani', 'Yang Maha Penyayang', ',12,,,1,', '2,e', 12, 'alafasy', '1.0', '1.9', 4),
(11, 4, 'مالك', 'مالك', 'Master', 'Yang Menguasai', 'Pemilik', ',1,,', '0,', 14, 'alafasy', '0.0', '0.9', 5),
(12, 4, 'يوم', 'يوم', 'of the Day', 'hari', 'hari', ',,', '0,', 15, 'alafasy', '1.0', '1.9', 5),
(13, 4, 'الدين', 'الدين', 'of Judgement', 'pembalasan', 'pembalasan', ',12,,1,', '2,e', 16, 'alafasy', '2.0', '2.9', 5),
(14, 5, 'إياك', 'اياك', 'You alone', 'hanya Engkau', 'hanya kepada Engkau', ',1,,', '0,', 18, 'alafasy', '0.0', '0.9', 6),
(15, 5, 'نعبد', 'نعبد', 'we worship', 'kami sembah', 'kami menyembah', ',,,5', '0,', 19, 'alafasy', '1.0', '1.9', 6),
(16, 5, 'وإياك', 'واياك', 'and You alone', 'dan hanya kepada Engkau', 'dan hanya kepada Engkau', ',,1,,', '0,', 20, 'alafasy', '2.0', '2.9', 6),
(17, 5, 'نستعين', 'نستعين', 'we ask for help', 'kami memohon pertolongan', 'kami mohon pertolongan', '3,,,,1,', '2,e', 21, 'alafasy', '3.0', '3.9', 6),
(18, 6, 'اهدنا', 'اهدنا', 'guide us', 'tunjukilah kami', 'tunjukilah kami', ',,,,', '0,', 23, 'alafasy', '0.0', '0.9', 7),
(19, 6, 'الصراط', 'الصراط', 'the path', 'jalan', 'jalan', ',12,,,1,5', '0,', 24, 'alafasy', '1.0', '1.9', 7),
(20, 6, 'المستقيم', 'المستقيم', 'the straight', 'yang lurus', 'yang lurus', ',,,,,,1,', '2,e', 25, 'alafasy', '2.0', '2.9', 7),
(21, 7, 'صراط', 'صراط', 'the path', 'jalan', 'jalan', ',,1,5', '0,', 27, 'alafasy', '0.0', '0.9', 8),
(22, 7, 'الذين', 'الذين', 'of those who', 'orang yang', 'orang yang', ',12,,1,', '0,', 28, 'alafasy', '1.0', '1.9', 8),
(23, 7, 'أنعمت', 'انعمت', 'You blessed', 'Engkau beri nikmat', 'Engkau beri nikmat', ',,,,', '0,', 29, 'alafasy', '2.0', '2.9', 8),
(24, 7, 'عليهم', 'عليهم', 'upon them', 'ke atas mereka', 'kepada mereka', ',,1,,', '0,', 30, 'alafasy', '3.0', '3.9', 8),
(25, 7, 'غير', 'غير', 'not', 'bukan', 'bukan', ',1,', '0,', 31, 'alafasy', '4.0', '4.9', 8),
(26, 7, 'المغضوب', 'المغضوب', 'those under anger', 'yang dimurkai', 'yang dimurkai', ',,,,,1,5', '0,', 32, 'alafasy', '5.0', '5.9', 8),
(27, 7, 'عليهم', 'عليهم', 'upon them', 'ke atas mereka', 'kepada mereka', ',,1,,', '0,', 33, 'alafasy', '6.0', '6.9', 8),
(28, 7, 'ولا', 'ولا', 'and nor', 'dan bukan', 'dan bukan', ',,', '0,', 34, 'alafasy', '7.0', '7.9', 8),
(29, 7, 'الضالين', 'الضالين', 'those astray', 'orang yang sesat', 'orang yang sesat', ',12,,1,,1,', '2,e', 35, 'alafasy', '8.0', '8.9', 8),
(85, 8, 'الم', 'الم', 'Alif Lam Mim', 'Alif Lam Mim', 'Alif Lam Mim', ',,', '2,e', 37, 'alafasy', '0.0', '0.9', 3),
(86, 9, 'ذلك', 'ذلك', 'that', 'itu', 'itu', ',,', '0,', 39, 'alafasy', '0.0', '0.9', 4),
(87, 9, 'الكتاب', 'الكتاب', 'the Book', 'kitab', 'kitab', ',,,,1,5', '0,', 40, 'alafasy', '1.0', '1.9', 4),
(88, 9, 'لا', 'لا', 'no', 'tiada', 'tidak ada', ',', '0,', 41, 'alafasy', '2.0', '2.9', 4),
(89, 9, 'ريب', 'ريب', 'doubt', 'keraguan', 'keraguan', ',1,5', '0,', 42, 'alafasy', '3.0', '3.9', 4),
(90, 9, 'فيه', 'فيه', 'in it', 'padanya', 'padanya', ',1,', '1,s', 44, 'alafasy', '4.0', '4.9', 4),
(91, 9, 'هدى', 'هدى', 'guidance', 'petunjuk', 'petunjuk', ',,', '0,', 46, 'alafasy', '5.0', '5.9', 4),
(92, 9, 'للمتقين', 'للمتقين', 'for the mindful', 'bagi orang bertakwa', 'bagi orang bertakwa', ',,,,,1,', '2,e', 47, 'alafasy', '6.0', '6.9', 4),
(93, 10, 'الذين', 'الذين', 'those who', 'orang yang', 'orang yang', ',12,,1,', '0,', 49, 'alafasy', '0.0', '0.9', 5),
(94, 10, 'يؤمنون', 'يؤمنون', 'believe', 'beriman', 'beriman', ',,,,1,', '0,', 50, 'alafasy', '1.0', '1.9', 5),
(95, 10, 'بالغيب', 'بالغيب', 'in the unseen', 'kepada yang ghaib', 'kepada yang gaib', ',1,,,1,5', '0,', 51, 'alafasy', '2.0', '2.9', 5),
(96, 10, 'ويقيمون', 'ويقيمون', 'and keep up', 'dan mendirikan', 'dan mendirikan', ',,,1,,1,', '0,', 52, 'alafasy', '3.0', '3.9', 5),
(97, 10, 'الصلاة', 'الصلاة', 'the prayer', 'solat', 'salat', ',12,,,1,', '0,', 53, 'alafasy', '4.0', '4.9', 5),
(98, 10, 'ومما', 'ومما', 'and from what', 'dan sebahagian', 'dan sebagian', ',,,', '0,', 54, 'alafasy', '5.0', '5.9', 5),
(99, 10, 'رزقناهم', 'رزقناهم', 'We gave them', 'rezeki Kami kepada mereka', 'rezeki Kami kepada mereka', ',,,,1,,', '0,', 55, 'alafasy', '6.0', '6.9', 5),
(100, 10, 'ينفقون', 'ينفقون', 'they spend', 'mereka belanjakan', 'mereka nafkahkan', ',3,,,1,', '2,e', 56, 'alafasy', '7.0', '7.9', 5),
(101, 11, 'والذين', 'والذين', 'and those who', 'dan orang yang', 'dan mereka yang', ',,,,1,', '0,', 58, 'alafasy', '0.0', '0.9', 6),
(102, 11, 'يؤمنون', 'يؤمنون', 'believe', 'beriman', 'beriman', ',,,,1,', '0,', 59, 'alafasy', '1.0', '1.9', 6),
(103, 11, 'بما', 'بما', 'in what', 'kepada apa', 'kepada apa', ',,', '0,', 60, 'alafasy', '2.0', '2.9', 6),
(104, 11, 'أنزل', 'انزل', 'was sent down', 'diturunkan', 'diturunkan', ',3,,', '0,', 61, 'alafasy', '3.0', '3.9', 6),
(105, 11, 'إليك', 'اليك', 'to you', 'kepadamu', 'kepadamu', ',,1,', '0,', 62, 'alafasy', '4.0', '4.9', 6),
(106, 11, 'وما', 'وما', 'and what', 'dan apa', 'dan apa', ',,', '0,', 63, 'alafasy', '5.0', '5.9', 6),
(107, 11, 'أنزل', 'انزل', 'was sent down', 'diturunkan', 'diturunkan', ',3,,', '0,', 64, 'alafasy', '6.0', '6.9', 6),
(108, 11, 'من', 'من', 'from', 'dari', 'dari', ',', '0,', 65, 'alafasy', '7.0', '7.9', 6),
(109, 11, 'قبلك', 'قبلك', 'before you', 'sebelummu', 'sebelummu', ',,,', '0,', 66, 'alafasy', '8.0', '8.9', 6),
(110, 11, 'وبالآخرة', 'وبالاخرة', 'and of the Hereafter', 'dan akan akhirat', 'dan akan akhirat', ',,1,,,,,', '0,', 67, 'alafasy', '9.0', '9.9', 6),
(111, 11, 'هم', 'هم', 'they', 'mereka', 'mereka', ',', '0,', 68, 'alafasy', '10.0', '10.9', 6),
(112, 11, 'يوقنون', 'يوقنون', 'are certain', 'yakin', 'yakin', ',,,,1,', '2,e', 69, 'alafasy', '11.0', '11.9', 6),
(113, 12, 'أولئك', 'اولئك', 'those', 'mereka itu', 'mereka itu', ',1,,,', '0,', 71, 'alafasy', '0.0', '0.9', 8),
(114, 12, 'على', 'على', 'upon', 'di atas', 'di atas', ',,', '0,', 72, 'alafasy', '1.0', '1.9', 8),
(115, 12, 'هدى', 'هدى', 'guidance', 'petunjuk', 'petunjuk', ',,', '0,', 73, 'alafasy', '2.0', '2.9', 8),
(116, 12, 'من', 'من', 'from', 'daripada', 'dari', ',', '0,', 74, 'alafasy', '3.0', '3.9', 8),
(117, 12, 'ربهم', 'ربهم', 'their Lord', 'Tuhan mereka', 'Tuhan mereka', ',,,', '0,', 75, 'alafasy', '4.0', '4.9', 8),
(118, 12, 'وأولئك', 'واولئك', 'and those', 'dan mereka itulah', 'dan mereka itulah', ',,1,,,', '0,', 76, 'alafasy', '5.0', '5.9', 8),
(119, 12, 'هم', 'هم', 'they', 'mereka', 'mereka', ',', '0,', 77, 'alafasy', '6.0', '6.9', 8),
(120, 12, 'المفلحون', 'المفلحون', 'the successful', 'orang yang berjaya', 'orang yang beruntung', ',,,,,,1,', '2,e', 78, 'alafasy', '7.0', '7.9', 8),
(121, 13, 'إن', 'ان', 'indeed', 'sesungguhnya', 'sesungguhnya', ',', '0,', 81, 'alafasy', '0.0', '0.9', 1),
(122, 13, 'الذين', 'الذين', 'those who', 'orang yang', 'orang yang', ',12,,1,', '0,', 82, 'alafasy', '1.0', '1.9', 1),
(123, 13, 'كفروا', 'كفروا', 'disbelieve', 'kafir', 'kafir', ',,,1,', '0,', 83, 'alafasy', '2.0', '2.9', 1),
(124, 13, 'سواء', 'سواء', 'the same', 'sama sahaja', 'sama saja', ',1,,', '0,', 84, 'alafasy', '3.0', '3.9', 1),
(125, 13, 'عليهم', 'عليهم', 'to them', 'bagi mereka', 'bagi mereka', ',,1,,', '0,', 85, 'alafasy', '4.0', '4.9', 1),
(126, 13, 'أأنذرتهم', 'اانذرتهم', 'whether you warn them', 'sama ada engkau beri peringatan', 'engkau beri peringatan', ',,3,,,,,', '0,', 86, 'alafasy', '5.0', '5.9', 1),
(127, 13, 'أم', 'ام', 'or', 'atau', 'atau', ',', '0,', 87, 'alafasy', '6.0', '6.9', 1),
(128, 13, 'لم', 'لم', 'not', 'tidak', 'tidak', ',', '0,', 88, 'alafasy', '7.0', '7.9', 1),
(129, 13, 'تنذرهم', 'تنذرهم', 'you warn them', 'engkau beri peringatan', 'engkau beri peringatan', ',3,,,,', '0,', 89, 'alafasy', '8.0', '8.9', 1),
(130, 13, 'لا', 'لا', 'not', 'tidak', 'tidak', ',', '0,', 90, 'alafasy', '9.0', '9.9', 1),
(131, 13, 'يؤمنون', 'يؤمنون', 'they will believe', 'akan beriman', 'akan beriman', ',,,,1,', '2,e', 91, 'alafasy', '10.0', '10.9', 1);

INSERT INTO quran_punctuation VALUES
(1, 1, 'end', NULL, NULL, 5),
(2, 2, 'end', NULL, NULL, 10),
(3, 3, 'end', NULL, NULL, 13),
(4, 4, 'end', NULL, NULL, 17),
(5, 5, 'end', NULL, NULL, 22),
(6, 6, 'end', NULL, NULL, 26),
(7, 7, 'end', NULL, NULL, 36),
(8, 8, 'end', NULL, NULL, 38),
(9, 9, 'pause', 'ۛ', '21', 43),
(10, 9, 'pause', 'ۛ', '21', 45),
(11, 9, 'end', NULL, NULL, 48),
(12, 10, 'end', NULL, NULL, 57),
(13, 11, 'end', NULL, NULL, 70),
(14, 12, 'end', NULL, NULL, 79),
(15, 13, 'rub-el-hizb', '۞', '', 80),
(16, 13, 'end', NULL, NULL, 92);

COMMIT;
