{
 "timestamp": "1",
 "ids": [
  "p1",
  "p2"
 ],
 "data": {
  "p1": {
   "Orientation": 1,
   "bckimageid": "b1",
   "FancyTexts": [
    {
     "percHeight": 0.2,
     "percWidth": 0.8,
     "percTop": 0.1,
     "percLeft": 0.1,
     "intFontColor": -1,
     "intFontSize": 40,
     "strFontName": "cursive 1.ttf",
     "strMessageText": "Best Wishes",
     "alignment": 17,
     "rotation": 0,
     "z": 0
    },
    {
     "percHeight": 0.2,
     "percWidth": 0.8,
     "percTop": 0.7,
     "percLeft": 0.1,
     "intFontColor": -16777216,
     "intFontSize": 26,
     "strFontName": "serif 1.ttf",
     "strMessageText": "for you",
     "alignment": 17,
     "rotation": 0,
     "z": 0
    }
   ],
   "Cliparts": [
    {
     "percHeight": 0.25,
     "percWidth": 0.25,
     "percTop": 0.4,
     "percLeft": 0.35,
     "imageid": "c1",
     "rotation": 0
    }
   ]
  },
  "p2": {
   "Orientation": 1,
   "bckimageid": "b2",
   "FancyTexts": [
    {
     "percHeight": 0.2,
     "percWidth": 0.8,
     "percTop": 0.3,
     "percLeft": 0.1,
     "intFontColor": -256,
     "intFontSize": 46,
     "strFontName": "cursive 1.ttf",
     "strMessageText": "Hello!",
     "alignment": 17,
     "rotation": 0,
     "z": 0
    }
   ],
   "Cliparts": []
  }
 }
}