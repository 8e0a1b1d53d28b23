{
 "data": [
  {
   "title": "Birthday",
   "category": "birthday",
   "tags": "party cake wishes",
   "date": "1970-01-01",
   "imgkey": "birthday"
  },
  {
   "title": "Christmas",
   "category": "christmas",
   "tags": "xmas santa winter",
   "date": "2020-12-25",
   "dur": 1,
   "imgkey": "christmas"
  },
  {
   "title": "New Year",
   "category": "newyear",
   "tags": "celebration fireworks",
   "date": "2021-01-01",
   "imgkey": "newyear"
  },
  {
   "title": "Valentine's Day",
   "category": "valentine",
   "tags": "love heart romance",
   "date": "2021-02-14",
   "imgkey": "valentine"
  },
  {
   "title": "Mother's Day",
   "category": "mothersday",
   "tags": "mom family",
   "date": "2021-05-09",
   "imgkey": "mothersday"
  },
  {
   "title": "Anniversary",
   "category": "anniversary",
   "tags": "wedding love years",
   "date": "1970-01-01",
   "imgkey": "anniversary"
  },
  {
   "title": "Thank You",
   "category": "thankyou",
   "tags": "thanks gratitude",
   "date": "1970-01-01",
   "imgkey": "thankyou"
  }
 ]
}
