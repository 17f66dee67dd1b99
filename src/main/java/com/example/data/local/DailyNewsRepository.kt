/*
 * Supplies fixed news content for display: a formatted current date, a list of category labels and
 * a daily selection of six articles. The article selection reads the device calendar's day of year
 * and adds an optional refresh offset. It takes that sum modulo 4 to pick one of four hard-coded
 * sets, so the result changes only when the day changes or the caller passes a different offset.
 * Nothing is stored between calls, and each method builds a new value every time. The category
 * text on each article matches one of the labels in the category list.
 */
package com.example.data.local

import androidx.compose.ui.graphics.Color
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A Kotlin object, so there is one instance and it has no fields; callers use the functions
 * directly and need no setup or call order.
 */
object DailyNewsRepository {
    // Today's date as dd MMMM, yyyy in the device's default locale
    fun getTodayDateFormatted(): String {
        // Calendar.getInstance() reads the current time in the default time zone, so the date
        // shown follows the device's zone rather than any fixed zone.
        val cal = Calendar.getInstance()
        // The pattern gives a two-digit day, the full month name in the default locale's language,
        // a comma and a four-digit year; day 5 of a month renders with a leading 05. A new
        // formatter is built on every call and never kept, so no formatter instance is shared
        // between callers.
        val sdf = SimpleDateFormat("dd MMMM, yyyy", Locale.getDefault())
        // cal.time turns the Calendar into a Date for the formatter; the result is display text
        // only and nothing in this object parses it back.
        return sdf.format(cal.time)
    }

    /**
     * Returns seven labels in display order. The first, All Stories, is not the category of any
     * article built in getDailyNews. Each of the other six is used by exactly one article in every
     * daily set.
     */
    fun getNewsCategories(): List<String> {
        // The emoji are part of each label, so any comparison with LiveNewsArticle.category has to
        // use the full text. Editing a label here needs the same edit in all four sets below, or
        // the two lists stop matching.
        return listOf("All Stories", "Today's Top 🔥", "Bangladesh 🇧🇩", "Tech & AI 💻", "Sports 🏏", "Global 🌐", "Viral & Reels 🎬")
    }

    // Six articles per day, picked from four rotating sets
    fun getDailyNews(refreshSeed: Int = 0): List<LiveNewsArticle> {
        // The clock is read again on every call, so a call made after midnight in the device's
        // time zone picks the next day's set even with the same refreshSeed.
        val cal = Calendar.getInstance()
        // DAY_OF_YEAR runs from 1 to 365, or to 366 in a leap year. Because 365 % 4 is 1 and 1 % 4
        // is also 1, with refreshSeed 0 the last day of a non-leap year and the following January
        // 1 both land on set 1, the ids ending in _2.
        val dayOfYear = cal.get(Calendar.DAY_OF_YEAR)

        // The set stays the same within a day; refreshSeed shifts the rotation
        val dynamicSelector = (dayOfYear + refreshSeed) % 4

        // Filled by exactly one branch below with six articles and returned as a read-only List.
        // Each call builds a fresh list, so a caller holding an earlier result cannot change what
        // later calls return.
        val list = mutableListOf<LiveNewsArticle>()

        // Worked example: day 45 with refreshSeed 0 gives 45 % 4 = 1 and the _2 set, refreshSeed 1
        // gives 46 % 4 = 2 and the _3 set, and refreshSeed 4 gives the same set as 0. Kotlin's %
        // keeps the sign of the left operand, so a negative sum yields a remainder from -3 to 0. A
        // remainder of 0 still selects set 0, while -1 to -3 fall through to else. The same
        // happens when dayOfYear + refreshSeed overflows Int and wraps negative.
        when (dynamicSelector) {
            // Set 0, with ids ending in _1. Every branch adds its six articles in the same
            // category order: top, tech, Bangladesh, sports, global, viral. A given list position
            // therefore holds the same category whichever set is chosen.
            0 -> {
                // Each LiveNewsArticle is built entirely from literals. timestamp is fixed
                // relative-time text, not computed from the clock, so it reads the same whenever
                // the list is built.
                list.add(
                    LiveNewsArticle(
                        id = "top_1",
                        headline = "মেট্রোরেলের দৈনিক ট্রিপ সংখ্যা বৃদ্ধি: নতুন সময়সূচিতে চলাচল করবে ট্রেন",
                        sourceName = "প্রথম আলো",
                        category = "Today's Top 🔥",
                        timestamp = "১৫ মিনিট আগে",
                        url = "https://www.prothomalo.com",
                        summary = "যাত্রীদের সুবিধার কথা বিবেচনা করে পিক আওয়ারে ট্রিপের ব্যবধান কমিয়ে ৫ মিনিটে নামিয়ে আনার সিদ্ধান্ত নেওয়া হয়েছে।",
                        colorBanner = Color(0xFFEF4444),
                        imageUrl = "https://images.unsplash.com/photo-1544620347-c4fd4a3d5957?w=800&auto=format&fit=crop&q=80"
                    )
                )
                // colorBanner follows the category, not the set: the tech article in every set
                // uses the same Color value, and the same is true for the other five categories.
                // Changing a category's banner color therefore means editing it in all four
                // branches.
                list.add(
                    LiveNewsArticle(
                        id = "tech_1",
                        headline = "ওপেনএআই ও গুগলের নতুন এআই মডেল উন্মোচন: স্বাস্থ্যসেবায় যুগান্তকারী অগ্রগতি",
                        sourceName = "TechCrunch",
                        category = "Tech & AI 💻",
                        timestamp = "৩০ মিনিট আগে",
                        url = "https://techcrunch.com",
                        summary = "জটিল রোগ নির্ণয় ও কোডিং দক্ষতায় নতুন রেকর্ড সৃষ্টি করেছে আধুনিক এই মাল্টিমোডাল আর্টিফিশিয়াল ইন্টেলিজেন্স।",
                        colorBanner = Color(0xFF0284C7),
                        imageUrl = "https://images.unsplash.com/photo-1618005182384-a83a8bd57fbe?w=800&auto=format&fit=crop&q=80"
                    )
                )
                // Each id joins a category prefix with the set number, which keeps every id
                // distinct across all four sets; a new or edited article needs an id that keeps
                // them distinct.
                list.add(
                    LiveNewsArticle(
                        id = "bd_1",
                        headline = "ফ্রিল্যান্সারদের জন্য নতুন বিশেষ ব্যাংকিং ও সর্বোচ্চ ক্যাশ ইনসেন্টিভ ঘোষণা",
                        sourceName = "বিডিনিউজ২৪",
                        category = "Bangladesh 🇧🇩",
                        timestamp = "১ ঘণ্টা আগে",
                        url = "https://bangla.bdnews24.com",
                        summary = "সফটওয়্যার তৈরি ও ফ্রিল্যান্সিং আয়ের ডলার সহজে তুলতে ডিজিটাল ওয়ালেট ও কার্ড সুবিধা দেওয়ার নির্দেশনা বাংলাদেশ ব্যাংকের।",
                        colorBanner = Color(0xFF10B981),
                        imageUrl = "https://images.unsplash.com/photo-1522071820081-009f0129c71c?w=800&auto=format&fit=crop&q=80"
                    )
                )
                // sourceName and url are separate literals and nothing here checks that they
                // belong together, so editing one usually means editing the other as well.
                list.add(
                    LiveNewsArticle(
                        id = "sports_1",
                        headline = "বিশ্ব টেস্ট চ্যাম্পিয়নশিপের নতুন পয়েন্ট টেবিল: রুদ্ধশ্বাস অবস্থানে শীর্ষ দলগুলো",
                        sourceName = "ESPNCricinfo",
                        category = "Sports 🏏",
                        timestamp = "২ ঘণ্টা আগে",
                        url = "https://www.espncricinfo.com",
                        summary = "আসন্ন ফাইনালের টিকিট কাটতে শেষ কয়েকটি দ্বিপাক্ষিক সিরিজ অত্যন্ত গুরুত্বপূর্ণ হয়ে উঠেছে।",
                        colorBanner = Color(0xFFF59E0B),
                        imageUrl = "https://images.unsplash.com/photo-1540747913346-19e32dc3e97e?w=800&auto=format&fit=crop&q=80"
                    )
                )
                // headline and summary are returned exactly as written, with no trimming, length
                // limit or escaping applied in this object.
                list.add(
                    LiveNewsArticle(
                        id = "global_1",
                        headline = "জলবায়ু শীর্ষ সম্মেলনে নবায়নযোগ্য শক্তিতে ১০০ বিলিয়ন ডলার বিনিয়োগের চুক্তি",
                        sourceName = "Reuters",
                        category = "Global 🌐",
                        timestamp = "৩ ঘণ্টা আগে",
                        url = "https://www.reuters.com",
                        summary = "কার্বন নিঃসরণ হ্রাস ও সমুদ্র দূষণ ঠেকাতে বিশ্বের ৫০টি দেশ নতুন কঠোর নীতি বাস্তবায়নের শপথ নিয়েছে।",
                        colorBanner = Color(0xFF6366F1),
                        imageUrl = "https://images.unsplash.com/photo-1466611653911-95081537e5b7?w=800&auto=format&fit=crop&q=80"
                    )
                )
                // imageUrl carries its own query string of size and format parameters and is
                // passed through unchanged. This object makes no network request; the URL is only
                // stored in the article.
                list.add(
                    LiveNewsArticle(
                        id = "viral_1",
                        headline = "সোশ্যাল মিডিয়ায় ভাইরাল ক্যাপকাট ও টিকটকের নতুন বিট সিঙ্ক ট্রেন্ড",
                        sourceName = "Social Buzz",
                        category = "Viral & Reels 🎬",
                        timestamp = "৪৫ মিনিট আগে",
                        url = "https://www.capcut.com",
                        summary = "লাখ লাখ ক্রিয়েটর ব্যবহার করছেন এই নতুন হাই-স্পিড ট্রানজিশন টেমপ্লেট ও ব্যাকগ্রাউন্ড মিউজিক।",
                        colorBanner = Color(0xFFEC4899),
                        imageUrl = "https://images.unsplash.com/photo-1514565131-fce0801e5785?w=800&auto=format&fit=crop&q=80"
                    )
                )
            }
            // Set 1, with ids ending in _2, chosen when (dayOfYear + refreshSeed) % 4 is 1, for
            // example day 1 with refreshSeed 0.
            1 -> {
                list.add(
                    LiveNewsArticle(
                        id = "top_2",
                        headline = "রমজানে নিত্যপণ্যের দাম নিয়ন্ত্রণে সারা দেশে বিশেষ ভ্রাম্যমাণ আদালত পরিচালনা",
                        sourceName = "সময় টিভি",
                        category = "Today's Top 🔥",
                        timestamp = "২০ মিনিট আগে",
                        url = "https://somoynews.tv",
                        summary = "বাজার স্থিতিশীল রাখতে পাইকারি ও খুচরা পর্যায়ে নিয়মিত মনিটরিং করবে যৌথ টাস্কফোর্স।",
                        colorBanner = Color(0xFFEF4444),
                        imageUrl = "https://images.unsplash.com/photo-1488459716781-31db52582fe9?w=800&auto=format&fit=crop&q=80"
                    )
                )
                // Same position and colorBanner value as tech_1 in set 0, so the tech slot stays
                // second in the list whichever day it is.
                list.add(
                    LiveNewsArticle(
                        id = "tech_2",
                        headline = "কোয়ান্টাম কম্পিউটারে অভাবনীয় সাফল্য: সাধারণ ল্যাপটপে চালানোর উপযোগী মাইক্রোচিপ",
                        sourceName = "Wired",
                        category = "Tech & AI 💻",
                        timestamp = "৪০ মিনিট আগে",
                        url = "https://www.wired.com",
                        summary = "সিলিকন চিপে কোয়ান্টাম বিট প্রসেসিং সম্ভব করে দেখিয়েছেন শীর্ষ প্রকৌশলীরা।",
                        colorBanner = Color(0xFF0284C7),
                        imageUrl = "https://images.unsplash.com/photo-1635070041078-e363dbe005cb?w=800&auto=format&fit=crop&q=80"
                    )
                )
                list.add(
                    LiveNewsArticle(
                        id = "bd_2",
                        headline = "চট্টগ্রাম বন্দরের অটোমেশন ও দ্রুত ক্লিয়ারেন্স সিস্টেমে নতুন কনটেইনার টার্মিনাল চালু",
                        sourceName = "ডেইলি স্টার বাংলা",
                        category = "Bangladesh 🇧🇩",
                        timestamp = "১ ঘণ্টা আগে",
                        url = "https://bangla.thedailystar.net",
                        summary = "আমদানি ও রপ্তানি পণ্য খালাসের সময় গড়ে ৩০ শতাংশ কমিয়ে আনা সম্ভব হবে বলে জানিয়েছে বন্দর কর্তৃপক্ষ।",
                        colorBanner = Color(0xFF10B981),
                        imageUrl = "https://images.unsplash.com/photo-1578575437130-527eed3abbec?w=800&auto=format&fit=crop&q=80"
                    )
                )
                list.add(
                    LiveNewsArticle(
                        id = "sports_2",
                        headline = "জাতীয় ক্রিকেট দলের প্রস্তুতি ক্যাম্প শুরু: দলে নতুন তরুণ প্রতিভাদের অন্তর্ভুক্তি",
                        sourceName = "বিবিসি বাংলা",
                        category = "Sports 🏏",
                        timestamp = "২ ঘণ্টা আগে",
                        url = "https://www.bbc.com/bengali",
                        summary = "মিরপুর শেরেবাংলা স্টেডিয়ামে ফিটনেস ও স্কিল অনুশীলনে ব্যস্ত সময় কাটাচ্ছেন ক্রিকেটাররা।",
                        colorBanner = Color(0xFFF59E0B),
                        imageUrl = "https://images.unsplash.com/photo-1531415074968-036ba1b575da?w=800&auto=format&fit=crop&q=80"
                    )
                )
                list.add(
                    LiveNewsArticle(
                        id = "global_2",
                        headline = "আন্তর্জাতিক স্পেস স্টেশনে নতুন গবেষণা: কৃত্রিম মহাকর্ষে উদ্ভিদের জন্ম",
                        sourceName = "Al Jazeera",
                        category = "Global 🌐",
                        timestamp = "৪ ঘণ্টা আগে",
                        url = "https://www.aljazeera.com",
                        summary = "ভবিষ্যতে চাঁদে ও মঙ্গলে মানব বসতির উপযোগী খাদ্য উৎপাদনের সম্ভাবনার দ্বার উন্মোচিত হলো।",
                        colorBanner = Color(0xFF6366F1),
                        imageUrl = "https://images.unsplash.com/photo-1451187580459-43490279c0fa?w=800&auto=format&fit=crop&q=80"
                    )
                )
                list.add(
                    LiveNewsArticle(
                        id = "viral_2",
                        headline = "ইনস্টাগ্রাম ও ফেসবুকে ভাইরাল রিলস ডাউনলোড ও ট্রেন্ডিং অডিওর প্রভাব",
                        sourceName = "Creator Hub",
                        category = "Viral & Reels 🎬",
                        timestamp = "১ ঘণ্টা আগে",
                        url = "https://www.instagram.com",
                        summary = "সাপ্তাহিক শীর্ষ ৫টি রিলস এবং তাদের ভাইরাল ব্যাকগ্রাউন্ড মিউজিকের বিস্তারিত বিশ্লেষণ।",
                        colorBanner = Color(0xFFEC4899),
                        imageUrl = "https://images.unsplash.com/photo-1492691527719-9d1e07e534b4?w=800&auto=format&fit=crop&q=80"
                    )
                )
            }
            // Set 2, with ids ending in _3, chosen for example on day 2 with refreshSeed 0, or on
            // day 1 with refreshSeed 1.
            2 -> {
                list.add(
                    LiveNewsArticle(
                        id = "top_3",
                        headline = "কৃষি ও সেচ মৌসুমে নিরবচ্ছিন্ন বিদ্যুৎ সরবরাহে মন্ত্রণালয়ের বিশেষ টাস্কফোর্স",
                        sourceName = "প্রথম আলো",
                        category = "Today's Top 🔥",
                        timestamp = "২৫ মিনিট আগে",
                        url = "https://www.prothomalo.com",
                        summary = "বোরো আবাদের ভরা মৌসুমে গ্রামীণ এলাকায় অগ্রাধিকার ভিত্তিতে বিদ্যুৎ সরবরাহের নিশ্চয়তা।",
                        colorBanner = Color(0xFFEF4444),
                        imageUrl = "https://images.unsplash.com/photo-1500937386664-56d1dfef3854?w=800&auto=format&fit=crop&q=80"
                    )
                )
                list.add(
                    LiveNewsArticle(
                        id = "tech_3",
                        headline = "নতুন প্রজন্মের আল্ট্রাফাস্ট ওয়াইফাই ৭ ও ৫জি নেটওয়ার্ক সম্প্রসারণ শুরু",
                        sourceName = "The Verge",
                        category = "Tech & AI 💻",
                        timestamp = "৫০ মিনিট আগে",
                        url = "https://www.theverge.com",
                        summary = "কম্পিউটার ও মোবাইল ডিভাইসে ৪ গুণ বেশি স্পিড ও জিরো ল্যাটেন্সি দেবে নতুন এই ওয়্যারলেস প্রযুক্তি।",
                        colorBanner = Color(0xFF0284C7),
                        imageUrl = "https://images.unsplash.com/photo-1544197150-b99a580bb7a8?w=800&auto=format&fit=crop&q=80"
                    )
                )
                list.add(
                    LiveNewsArticle(
                        id = "bd_3",
                        headline = "পদ্মা সেতু রেল সংযোগ ও ঢাকা-কক্সবাজার রুটে যুক্ত হচ্ছে অতিরিক্ত স্পেশাল ট্রেন",
                        sourceName = "যুগান্তর",
                        category = "Bangladesh 🇧🇩",
                        timestamp = "১ ঘণ্টা আগে",
                        url = "https://www.jugantor.com",
                        summary = "ছুটির দিনে পর্যটক ও সাধারণ যাত্রীদের অতিরিক্ত চাপ সামলাতে রেলওয়ের বিশেষ পদক্ষেপ।",
                        colorBanner = Color(0xFF10B981),
                        imageUrl = "https://images.unsplash.com/photo-1474487548417-781cb71495f3?w=800&auto=format&fit=crop&q=80"
                    )
                )
                // The category label stays Sports 🏏 whatever sport the headline covers, because
                // category is copied per slot rather than derived from the content.
                list.add(
                    LiveNewsArticle(
                        id = "sports_3",
                        headline = "উয়েফা চ্যাম্পিয়ন্স লিগের কোয়ার্টার ফাইনাল ড্র সম্পন্ন: জমজমাট লড়াইয়ের অপেক্ষা",
                        sourceName = "Sky Sports",
                        category = "Sports 🏏",
                        timestamp = "৩ ঘণ্টা আগে",
                        url = "https://www.skysports.com",
                        summary = "ইউরোপীয় ক্লাব ফুটবলের মহারণে মুখোমুখি হচ্ছে বিশ্বসেরা দলগুলো।",
                        colorBanner = Color(0xFFF59E0B),
                        imageUrl = "https://images.unsplash.com/photo-1508098682722-e99c43a406b2?w=800&auto=format&fit=crop&q=80"
                    )
                )
                list.add(
                    LiveNewsArticle(
                        id = "global_3",
                        headline = "মহাকাশ পর্যটনে বাণিজ্যিক ফ্লাইটের নতুন বুকিং শুরু করল শীর্ষ এয়ারস্পেস কোম্পানি",
                        sourceName = "Bloomberg",
                        category = "Global 🌐",
                        timestamp = "৪ ঘণ্টা আগে",
                        url = "https://www.bloomberg.com",
                        summary = "ভূপৃষ্ঠ থেকে ১০০ কিমি ওপরে শূন্য মাধ্যাকর্ষণ উপভোগ করতে পারবেন সাধারণ পর্যটকরাও।",
                        colorBanner = Color(0xFF6366F1),
                        imageUrl = "https://images.unsplash.com/photo-1517976487507-5b3a4a034947?w=800&auto=format&fit=crop&q=80"
                    )
                )
                list.add(
                    LiveNewsArticle(
                        id = "viral_3",
                        headline = "ইউটিউব শর্টস ও টিকটকে এক সপ্তাহে কোটি ভিউ পেল এই নতুন ট্রাভেল ভ্লগ",
                        sourceName = "Viral Feed",
                        category = "Viral & Reels 🎬",
                        timestamp = "২ ঘণ্টা আগে",
                        url = "https://m.youtube.com",
                        summary = "অসাধারণ সিনেমাটোগ্রাফি ও আকর্ষণীয় গল্প বলার শৈলী মন জয় করেছে সারা বিশ্বের দর্শকদের।",
                        colorBanner = Color(0xFFEC4899),
                        imageUrl = "https://images.unsplash.com/photo-1469854523086-cc02fe5d8800?w=800&auto=format&fit=crop&q=80"
                    )
                )
            }
            else -> {
                // The else branch serves remainder 3, which is set 3 with ids ending in _4, for
                // example day 3 with refreshSeed 0. It also receives the negative remainders -1 to
                // -3 described above, so those cases show this set as well.
                list.add(
                    LiveNewsArticle(
                        id = "top_4",
                        headline = "দেশজুড়ে প্রাথমিক ও মাধ্যমিক বিদ্যালয়ে ডিজিটাল ল্যাব ও স্মার্ট ক্লাসরুম চালু",
                        sourceName = "ইত্তেফাক",
                        category = "Today's Top 🔥",
                        timestamp = "১০ মিনিট আগে",
                        url = "https://www.ittefaq.com.bd",
                        summary = "শিক্ষার্থীদের হাতে-কলমে কোডিং ও বিজ্ঞান শিক্ষার সুযোগ তৈরিতে নতুন প্রকল্প উদ্বোধন।",
                        colorBanner = Color(0xFFEF4444),
                        imageUrl = "https://images.unsplash.com/photo-1509062522246-3755977927d7?w=800&auto=format&fit=crop&q=80"
                    )
                )
                list.add(
                    LiveNewsArticle(
                        id = "tech_4",
                        headline = "রোবোটিক্স প্রযুক্তিতে মানুষের মতো সূক্ষ্ম হাতের নড়াচড়া সক্ষম সেন্সর আবিষ্কার",
                        sourceName = "MIT Technology Review",
                        category = "Tech & AI 💻",
                        timestamp = "৩৫ মিনিট আগে",
                        url = "https://www.technologyreview.com",
                        summary = "চিকিৎসা অপারেশন ও শিল্প কারখানায় ঝুঁকিপূর্ণ কাজ নির্ভুলভাবে করবে এই রোবট।",
                        colorBanner = Color(0xFF0284C7),
                        imageUrl = "https://images.unsplash.com/photo-1485827404703-89b55fcc595e?w=800&auto=format&fit=crop&q=80"
                    )
                )
                // Holds the Bangladesh slot with the same colorBanner value as bd_1, bd_2 and
                // bd_3, keeping the third position consistent across all sets.
                list.add(
                    LiveNewsArticle(
                        id = "bd_4",
                        headline = "রপ্তানি আয়ে তৈরি পোশাকের পাশাপাশি চামড়া ও ওষুধ শিল্পের শক্তিশালী প্রবৃদ্ধি",
                        sourceName = "বণিক বার্তা",
                        category = "Bangladesh 🇧🇩",
                        timestamp = "১ ঘণ্টা আগে",
                        url = "https://bonikbarta.net",
                        summary = "ইউরোপ ও আমেরিকার বাজারে নতুন অর্ডারের ইতিবাচক ধারা অব্যাহত রয়েছে।",
                        colorBanner = Color(0xFF10B981),
                        imageUrl = "https://images.unsplash.com/photo-1556740758-90de374c12ad?w=800&auto=format&fit=crop&q=80"
                    )
                )
                list.add(
                    LiveNewsArticle(
                        id = "sports_4",
                        headline = "বাংলাদেশ প্রিমিয়ার লিগ ফুটবলে নাটকীয় জয়: পয়েন্ট টেবিলের শীর্ষে পরিবর্তন",
                        sourceName = "কালের কণ্ঠ",
                        category = "Sports 🏏",
                        timestamp = "২ ঘণ্টা আগে",
                        url = "https://www.kalerkantho.com",
                        summary = "অতিরিক্ত সময়ের গোলে রুদ্ধশ্বাস জয় তুলে নিয়েছে ঐতিহ্যবাহী ক্লাবটি।",
                        colorBanner = Color(0xFFF59E0B),
                        imageUrl = "https://images.unsplash.com/photo-1574629810360-7efbbe195018?w=800&auto=format&fit=crop&q=80"
                    )
                )
                list.add(
                    LiveNewsArticle(
                        id = "global_4",
                        headline = "বৈশ্বিক জ্বালানি বাজারে অপরিশোধিত তেলের দাম স্থিতিশীল: আশার আলো অর্থনীতিতে",
                        sourceName = "Financial Times",
                        category = "Global 🌐",
                        timestamp = "৩ ঘণ্টা আগে",
                        url = "https://www.ft.com",
                        summary = "মুদ্রাস্ফীতি নিয়ন্ত্রণে কেন্দ্রীয় ব্যাংকগুলোর সুদের হার কমানোর পূর্বাভাস।",
                        colorBanner = Color(0xFF6366F1),
                        imageUrl = "https://images.unsplash.com/photo-1590283603385-17ffb3a7f29f?w=800&auto=format&fit=crop&q=80"
                    )
                )
                // The viral article comes last in every branch. Each branch therefore finishes
                // with exactly six entries, and no branch leaves a category slot empty.
                list.add(
                    LiveNewsArticle(
                        id = "viral_4",
                        headline = "টিকটক ও স্ন্যাপচ্যাটে জনপ্রিয় নতুন এআই ফিল্টার ও স্পেশাল এফেক্টস",
                        sourceName = "Trend Alert",
                        category = "Viral & Reels 🎬",
                        timestamp = "১ ঘণ্টা আগে",
                        url = "https://vt.tiktok.com",
                        summary = "ছবি থেকে অ্যানিমেটেড ভিডিও তৈরির ফিচার নিয়ে বিশ্বজুড়ে ব্যবহারকারীদের উন্মাদনা।",
                        colorBanner = Color(0xFFEC4899),
                        imageUrl = "https://images.unsplash.com/photo-1507525428034-b723cf961d3e?w=800&auto=format&fit=crop&q=80"
                    )
                )
            }
        }

        // Never empty. Whichever branch runs, exactly six articles come back, one for each label
        // in getNewsCategories except All Stories.
        return list
    }
}
