{
 "timestamp": "1",
 "ids": [
  "bl1"
 ],
 "data": {
  "bl1": {
   "Orientation": 2,
   "bckimageid": "b4",
   "FancyTexts": [
    {
     "percHeight": 0.2,
     "percWidth": 0.8,
     "percTop": 0.2,
     "percLeft": 0.1,
     "intFontColor": -1,
     "intFontSize": 40,
     "strFontName": "cursive 1.ttf",
     "strMessageText": "Party time",
     "alignment": 17,
     "rotation": 0,
     "z": 0
    }
   ],
   "Cliparts": []
  }
 }
}